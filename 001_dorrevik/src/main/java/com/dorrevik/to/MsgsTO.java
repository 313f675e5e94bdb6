/*
 * Holds a list of MsgTO messages as a list-style ResTO; getList copies them into a fresh ResTO
 * list, and toString prints that list.
 */
package com.dorrevik.to;

import java.util.ArrayList;
import java.util.List;

public class MsgsTO extends ResTO {
    public List<MsgTO> msgs = new ArrayList<MsgTO>();

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public List<ResTO> getList() {
        if (msgs == null) {
            return new ArrayList<ResTO>();
        }
        List<ResTO> list = new ArrayList<ResTO>(msgs.size());
        for (MsgTO to : msgs) {
            list.add(to);
        }
        return list;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MsgsTO [msgs=");
        builder.append(msgs);
        builder.append("]");
        return builder.toString();
    }
}
