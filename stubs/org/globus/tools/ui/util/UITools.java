/*
 * Stand-in for UITools of the Globus Java CoG Kit 1.x, which no registry serves: only the one
 * method that MyProxyMain calls.
 */
package org.globus.tools.ui.util;

import java.awt.Component;

public class UITools {

    /** Places the child in the middle of the parent. */
    public static void center(Component parent, Component child) {
        child.setLocation(parent.getX() + (parent.getWidth() - child.getWidth()) / 2,
                parent.getY() + (parent.getHeight() - child.getHeight()) / 2);
    }
}
