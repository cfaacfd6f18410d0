/*
 * Holds a path to a view as a list of ViewKey nodes and a list of integer indices. It is built
 * directly or from JSON with "nodes" and "indexPath" arrays, and toJson writes back that same
 * shape. toPathString renders only the indices. equals compares only the node lists, loosened per
 * position when this instance is flagged.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NodePath {

    public List<Integer> indexPath = new ArrayList<>();
    public List<ViewKey> nodes = new ArrayList<>();

    public boolean flagged;

    /**
     * The given lists are stored as passed, not copied, so later changes to them show through this
     * object.
     */
    public NodePath(List<ViewKey> nodes, List<Integer> indexPath) {
        this.nodes = nodes;
        this.indexPath = indexPath;
    }

    /**
     * A missing array leaves that list empty, and node entries that are not JSON objects are
     * skipped. Any exception is logged, and whatever was parsed up to that point is kept.
     */
    public NodePath(JSONObject jo) {

        try {
            JSONArray jaNodes = jo.optJSONArray("nodes");
            if (jaNodes != null) {

                for (int i = 0; i < jaNodes.length(); i++) {
                    JSONObject joNode = jaNodes.optJSONObject(i);
                    if (joNode != null) {
                        this.nodes.add(new ViewKey(joNode));
                    }
                }
            }

            JSONArray jaIndexPath = jo.optJSONArray("indexPath");
            if (jaIndexPath != null) {

                for (int i = 0; i < jaIndexPath.length(); i++) {
                    // optInt yields 0 for an entry that is not a number, so such an entry adds a 0
                    // instead of being skipped.
                    Integer val = jaIndexPath.optInt(i);
                    this.indexPath.add(val);
                }
            }

        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public List<Integer> getIndexPath() {
        return indexPath;
    }

    public void setFlagged(boolean flag) {
        this.flagged = flag;
    }

    public List<ViewKey> getNodes() {
        return nodes;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();

        try {
            // An empty list is left out of the output, so a path with no nodes and no indices
            // serializes to {} and reads back as two empty lists.
            if (!nodes.isEmpty()) {
                JSONArray nodesArray = new JSONArray();

                for (ViewKey viewKey : nodes) {
                    nodesArray.put(viewKey.toJson());
                }

                jo.put("nodes", nodesArray);
            }

            if (!indexPath.isEmpty()) {
                JSONArray pathsArray = new JSONArray();

                for (Integer index : indexPath) {
                    pathsArray.put(index);
                }

                jo.put("indexPath", pathsArray);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }

        return jo;
    }

    public int getIndexDepth() {
        return indexPath.size();
    }

    public String toPathString() {
        StringBuilder output = new StringBuilder();

        for (Integer index : indexPath) {
            // For example, indices [0, 3, 1] give "/0/3/1", and an empty index list gives "".
            output.append(String.format("/%d", index));
        }

        return output.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NodePath)) {
            return false;
        }

        // indexPath plays no part in equality; only the nodes are compared, position by position.
        NodePath target = (NodePath) obj;
        List<ViewKey> targetNodes = target.getNodes();

        if (targetNodes.size() != getNodes().size()) {
            return false;
        }

        // Only this instance's flag is consulted, so a.equals(b) and b.equals(a) can differ when
        // just one of them is flagged.
        for (int i = 0; i < targetNodes.size(); i++) {

            // when flagged, nodes with the same index count as equal
            if (flagged && (nodes.get(i).getIndex() == targetNodes.get(i).getIndex())) {
                continue;
            }

            if (!targetNodes.get(i).equals(nodes.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
