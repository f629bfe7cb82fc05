/*
 * Six nullable version components that are never parcelled or serialized here.
 */
package com.galrelor.domain.pos;

public class Version {
    public Integer Major;
    public Integer Minor;
    public Integer MajorRevision;
    public Integer MinorRevision;
    public Integer Build;
    public Integer Revision;
}
