// Stand-in for the IndexBar library's ISuspensionInterface (not served): a list item that belongs
// to the section named by its tag.
package com.mcxtzhang.indexlib.suspension;

public interface ISuspensionInterface {
    String getSuspensionTag();
}
