/*
 * Orders session types by name, placing types with a null name after all named ones; two null
 * names tie.
 */
package com.weldaza.fma.model.helpers;

import com.weldaza.fma.model.SessionType;

import java.util.Comparator;

public class SessionTypeComparator implements Comparator<SessionType> {

    @Override
    public int compare(SessionType lhs, SessionType rhs) {
        return (lhs.getName() == null) ? ((rhs.getName() == null) ? 0 : 1) : (rhs.getName() == null) ? -1 : lhs.getName().compareTo(rhs.getName());
    }
}
