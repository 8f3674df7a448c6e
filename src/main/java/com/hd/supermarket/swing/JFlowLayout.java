/*
 * FlowLayout whose preferred size wraps rows to the container's current width, so the reported
 * height grows with the number of rows. Gaps default to 10 px, and invisible children are ignored.
 */
package com.hd.supermarket.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.stream.Stream;

public class JFlowLayout extends FlowLayout {

    public JFlowLayout() {
        this(LEFT);
    }

    public JFlowLayout(int align) {
        super(align, 10, 10);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        // Holds the AWT tree lock so the child list cannot change during the measurement.
        synchronized (target.getTreeLock()) {
            Component[] components = Stream.of(target.getComponents())
                    .filter(Component::isVisible)
                    .toArray(Component[]::new);
            if (components.length == 0) {
                // With no visible children, the preferred size is just twice the gap in each
                // direction.
                return new Dimension(getVgap() * 2, getHgap() * 2);
            } else if (components.length == 1) {
                Dimension d = components[0].getPreferredSize();
                return new Dimension(d.width + getVgap() * 2, d.height + getHgap() * 2);
            } else {
                // Simulates wrapping. For example, with width 100, gaps of 10 and two 60×20
                // children: the first child fits (rw=70). The second pushes rw to 140, which is
                // more than 100, so the row is closed (mh=10+20+10=40) and the same child is
                // retried on a new row. The result is 100 by 40+20+10=70.
                int mw = target.getWidth(), mh = getVgap(), rmh = 0;
                for (int i = 0, rw = 0, rc = 0; i < components.length; ) {
                    Dimension d = components[i].getPreferredSize();
                    rw += d.width + getHgap();
                    rc++;
                    if (rw > mw) {
                        // A child too wide for the row on its own is still placed alone on its
                        // row, and i moves on, so the loop cannot retry it forever.
                        if (rc == 1) {
                            rmh = d.height;
                            i++;
                        }
                        mh += rmh + getVgap(); // 每行垂直固定间距
                        rmh = 0;
                        rw = 0;
                        rc = 0;
                    } else {
                        rmh = Math.max(rmh, d.height);
                        i++;
                    }
                }
                return new Dimension(mw, mh + rmh + getVgap());
            }
        }
    }
}
