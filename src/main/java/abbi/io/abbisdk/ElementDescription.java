/*
 * Describes one on-screen element so it can be stored as JSON and matched again later. There are
 * two forms. Version 1 is built from an Activity, an optional Fragment and a path of MappedView
 * entries. Version 2 is built from ids, class name, index on parent and a NodePath, and may point
 * to the description of a parent list. toJson and the JSONObject constructor write and read the
 * same keys, nesting list_desc recursively. equals compares loosely, and an attached
 * ElementDescriptor takes over the input flag and web match options.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElementDescription {
	/**
	 * Stays null until setSelectionState is called; toJson does not write it and the JSON
	 * constructor does not read it.
	 */
	public Integer selectionState;
	public String screen;

	public String activityName;
	public boolean isInput = false;
	public String fragmentName;
	/**
	 * -1 marks an element outside any list, as hasListIndex checks.
	 */
	public int indexOfListInPath;

	public String idName;
	public ElementDescription listDescription;

	/**
	 * Raw list; getPath returns this same list typed as List<MappedView>.
	 */
	public List path;
	public String text;
	public ElementDescriptor webElementDescription;
	public boolean isOnDialog;
	public int version;
	public String className;
	public int id;
	public String accessibilityId;
	public NodePath xpath;
	public int indexOnParent;
	public int viewPositionInList;

	public ElementDescription() {
		this.version = 1;
	}

	/**
	 * Copies field by field. path, the web descriptor and xpath are shared references with the
	 * source, while listDescription is rebuilt through this constructor, recursively down the
	 * chain.
	 */
	public ElementDescription(final ElementDescription elementDescription) {
		if (elementDescription != null) {
			this.screen = elementDescription.getScreen();
			this.activityName = elementDescription.getActivityName();
			this.isInput = elementDescription.isInput();
			this.fragmentName = elementDescription.getFragmentName();
			this.path = elementDescription.getPath();
			this.indexOfListInPath = elementDescription.getIndexOfListInPath();
			this.viewPositionInList = elementDescription.getViewPositionInList();
			if (elementDescription.getListDescription() != null) {
				this.listDescription = new ElementDescription(elementDescription.getListDescription());
			}
			this.text = elementDescription.getText();
			this.webElementDescription = elementDescription.getWebElementDescription();
			this.isOnDialog = elementDescription.isOnDialog();
			this.version = elementDescription.getVersion();
			this.idName = elementDescription.getIdName();
			this.id = elementDescription.getId();
			this.accessibilityId = elementDescription.getAccessibilityId();
			this.className = elementDescription.getClassName();
			this.indexOnParent = elementDescription.getIndexOnParent();
			if (elementDescription.getXpath() != null) {
				this.xpath = elementDescription.getXpath();
			}
		}
	}

	public String getAccessibilityId() {
		return this.accessibilityId;
	}
	public void setSelectionState(int sel){
		selectionState = sel;
	}

	/**
	 * activity must be non-null, since its class name is read. A null fragment leaves fragmentName
	 * null, and id and indexOnParent stay 0.
	 */
	public ElementDescription(final Activity activity, final Fragment fragment, final List path, final int indexOfListInPath, final int viewPositionInList, final String text, final boolean isOnDialog) {
		this.activityName = activity.getClass().getCanonicalName();
		this.fragmentName = (fragment != null) ? fragment.getClass().getCanonicalName() : null;
		this.path = path;
		this.indexOfListInPath = indexOfListInPath;
		this.viewPositionInList = viewPositionInList;
		this.text = text;
		this.isOnDialog = isOnDialog;
		this.version = 1;
	}

	/**
	 * parentDesc is kept by reference as listDescription. The trailing int is stored in
	 * viewPositionInList, leaving indexOfListInPath at 0.
	 */
	public ElementDescription(String activityName, String fragmentName, String text, int id, String accessibilityId, String idName, String className, int indexOnParent, boolean onDialog, NodePath xpath, ElementDescription parentDesc, int indexOfListInPath) {
		this.id = id;
		this.accessibilityId = accessibilityId;
		this.idName = idName;
		this.className = className;
		this.text = text;
		this.isOnDialog = onDialog;
		this.activityName = activityName;
		this.fragmentName = fragmentName;
		this.indexOnParent = indexOnParent;
		this.version = 2;
		this.xpath = xpath;
		this.listDescription = parentDesc;
		this.viewPositionInList = indexOfListInPath;
	}

	public void setWebElementDescription(ElementDescriptor webElementDescription) {
		this.webElementDescription = webElementDescription;
	}

	/**
	 * Does nothing when no web descriptor is attached; otherwise the descriptor receives the
	 * config's match options.
	 */
	public void addListener(final WebConfig config) {
		if (this.webElementDescription != null) {
			this.webElementDescription.applyMatchOptions(config);
		}
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	/**
	 * True when the other element's path holds every entry of this path, compared with equals and
	 * ignoring order; any null path gives false. Example: this [a, b] against other [a, b, c]
	 * gives true, and an empty path here matches any non-null other path.
	 */
	public boolean containsPath(final ElementDescription elementDescription) {
		return ((elementDescription != null) && (elementDescription.getPath() != null) && (this.path != null) && elementDescription.getPath().containsAll(this.path));
	}

	public String getActivityName() {
		return this.activityName;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public String getClassName() {
		return className;
	}

	public String getFragmentName() {
		return this.fragmentName;
	}

	public int getId() {
		return this.id;
	}

	public String getIdName() {
		return this.idName;
	}

	public int getIndexOfListInPath() {
		return this.indexOfListInPath;
	}

	public Integer getSelectionState() {
		return selectionState;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * An attached web descriptor decides; the stored flag is used only when there is none.
	 */
	public boolean isInput() {
		return this.webElementDescription != null ? webElementDescription.isInput() : isInput;
	}

	public ElementDescription getListDescription() {
		return this.listDescription;
	}

	public List<MappedView> getPath() {
		return this.path;
	}

	public String getScreen() {
		return this.screen;
	}

	public String getText() {
		return this.text;
	}

	public int getVersion() {
		return version;
	}

	public int getIndexOnParent() {
		return indexOnParent;
	}

	public int getViewPositionInList() {
		return viewPositionInList;
	}

	public ElementDescriptor getWebElementDescription() {
		return this.webElementDescription;
	}

	public NodePath getXpath() {
		return this.xpath;
	}

	/**
	 * -1 is the only value meaning no list index. JSON without the key reads as 0, which counts as
	 * an index.
	 */
	public boolean hasListIndex() {
		return this.indexOfListInPath != -1;
	}

	public boolean isOnDialog() {
		return this.isOnDialog;
	}

	public boolean hasWebElementDescription() {
		return this.webElementDescription != null;
	}

	/**
	 * Each string check runs only when both sides are non-empty, and xpath and listDescription
	 * only when both are non-null, so a missing value acts as a wildcard. listDescription recurses
	 * into this method. Example: class names "Button" and empty pass, while text "OK" against "Ok"
	 * fails. id, accessibilityId, path, screen and version are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof  ElementDescription))
			return false;

		ElementDescription elementDescription = ((ElementDescription) o);
		if (!TextUtils.isEmpty(this.className) && !TextUtils.isEmpty(elementDescription.getClassName()) && !this.className.equals(elementDescription.getClassName()))
			return false;

		if (!TextUtils.isEmpty(this.text) && !TextUtils.isEmpty(elementDescription.getText()) && !this.text.equals(elementDescription.getText()))
			return false;

		if (!TextUtils.isEmpty(this.idName) && !TextUtils.isEmpty(elementDescription.getIdName()) && !this.idName.equals(elementDescription.getIdName()))
			return false;

		if (this.xpath != null && elementDescription.getXpath() != null && !this.xpath.equals(elementDescription.getXpath()))
			return false;

		if (listDescription != null && elementDescription.getListDescription() != null && !listDescription.equals(elementDescription.getListDescription()))
			return false;

		if (!TextUtils.isEmpty(activityName) && !TextUtils.isEmpty(elementDescription.getActivityName()) && !activityName.equals(elementDescription.getActivityName()))
			return false;

		if (!TextUtils.isEmpty(this.fragmentName) && !TextUtils.isEmpty(elementDescription.getFragmentName()) && !this.fragmentName.equals(elementDescription.getFragmentName()))
			return false;

		// indexOnParent and isOnDialog have no wildcard case and must always match.
		if (this.indexOnParent != elementDescription.getIndexOnParent())
			return false;

		return this.isOnDialog == elementDescription.isOnDialog();
	}

	@Override
	public String toString() {
		// Leaves out path, xpath, listDescription, selectionState and the web descriptor.
		return "WMElementDescription {mScreen=" + this.screen + ", mActivityCanonicalName=" + this.activityName + '\'' +
				", mIsInput='" + this.isInput + '\'' +
				", mFragmentCanonicalName='" + this.fragmentName + '\'' +
				", mIndexOfListInPath='" + this.indexOfListInPath + '\'' +
				", mViewPositionInList='" + viewPositionInList + '\'' +
				", mText='" + this.text + '\'' +
				", mId='" + this.id + '\'' +
				", mAccessibilityId='" + this.accessibilityId + '\'' +
				", mIdName='" + this.idName + '\'' +
				", mClassName='" + this.className + '\'' +
				", mVersion='" + this.version + '\'' +
				", mViewIndexOnParent='" + this.indexOnParent + '\'' +
				'}';
	}

	/**
	 * Reads the keys toJson writes. A missing string becomes "" through optString, except
	 * accessibilityId, which defaults to null. id defaults to -1, version to 1 and the other ints
	 * to 0, and a missing path leaves path null.
	 */
	public ElementDescription(JSONObject jsonObject) {
		try {
			this.screen = jsonObject.optString("screen");
			this.activityName = jsonObject.optString("activity");
			this.isInput = jsonObject.optBoolean("isInput");
			this.fragmentName = jsonObject.optString("fragment");
			JSONArray jsonArray = jsonObject.optJSONArray("path");
			if(jsonArray != null)
				this.path = MappedView.fromJsonArray(jsonArray);
			this.indexOfListInPath = jsonObject.optInt("indexOfListInPath");
			this.viewPositionInList = jsonObject.optInt("viewPositionInList");
			this.text = jsonObject.optString("text");
			this.isOnDialog = jsonObject.optBoolean("isOnDialog");
			this.version = jsonObject.optInt("version", 1); // 1 is the default version

			this.id = jsonObject.optInt("id", -1);// -1 is the default value
			this.accessibilityId = jsonObject.optString("accessibilityId", null);// null is the default value
			this.idName= jsonObject.optString("id_name");
			this.className= jsonObject.optString("class_name");
			this.indexOnParent = jsonObject.optInt("index_on_parent");

			// webElemDesc holds the descriptor as a JSON string, matching what toJson stores.
			String elemDesc = jsonObject.optString("webElemDesc");
			if (!TextUtils.isEmpty(elemDesc))
				webElementDescription = new ElementDescriptor(elemDesc, null);
			JSONObject xpathJson = jsonObject.optJSONObject("xpath");
			xpath = xpathJson != null ? new NodePath(xpathJson) : null;

			JSONObject listDescJson = jsonObject.optJSONObject("list_desc");
			// Nested list descriptions are read through this same constructor, so the whole chain
			// is restored.
			listDescription = listDescJson != null ? new ElementDescription(listDescJson) : null;
		} catch (Exception e) {
			// Fields assigned before the failure keep their values; later ones stay at their
			// defaults.
			SdkLogger.error(e.toString());
		}
	}

	/**
	 * org.json drops a key whose put value is null, so a null screen, activity, text,
	 * accessibilityId or className is left out and reads back as "" (accessibilityId as null).
	 * fragment and id_name are also skipped when empty.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("screen", this.screen);
			json.put("activity", this.activityName);
			json.put("isInput", this.isInput);
			if (!TextUtils.isEmpty(fragmentName))
				json.put("fragment", this.fragmentName);
			if (this.path != null)
				json.put("path", MappedView.toJsonArray(this.path));
			json.put("indexOfListInPath", this.indexOfListInPath);
			json.put("viewPositionInList", this.viewPositionInList);
			json.put("text", this.text);
			if (this.webElementDescription != null)
				json.put("webElemDesc", this.webElementDescription.toKeyJson().toString());
			json.put("isOnDialog", this.isOnDialog);
			json.put("sdk_ver", UserData.getInstance().getSdkVersion());
			json.put("version", this.version);

			json.put("id", this.id);
			if (!TextUtils.isEmpty(idName))
				json.put("id_name", this.idName);
			json.put("accessibilityId", this.accessibilityId);
			json.put("class_name", this.className);
			json.put("index_on_parent", this.indexOnParent);

			if (this.xpath != null)
				json.put("xpath", this.xpath.toJson());

			if (listDescription != null)
				json.put("list_desc", listDescription.toJson());
		} catch (Exception e) {
			// The partly filled object is still returned after a failure.
			SdkLogger.error(e.toString());
		}

		return json;
	}
}
