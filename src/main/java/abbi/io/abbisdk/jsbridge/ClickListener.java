/*
 * Callback for clicks on web elements, receiving the parsed element descriptor.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.ElementDescriptor;

public interface ClickListener {
    public void onClick(ElementDescriptor elementDescriptor);
}
