// Stand-in for the engine's layout resource-id class: points at the app's long-operation overlay layout.
package org.cocos2dx.lib;

public final class a0_2 {
    public static final int b = com.ralverex.R.layout.long_operation_overlay;
}
