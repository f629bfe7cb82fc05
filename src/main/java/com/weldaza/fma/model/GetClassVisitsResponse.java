/*
 * Wraps the class data returned for a visits request and answers whether a given client has a
 * visit in it. hasVisit and getVisit scan the same visit list but with different filters, so they
 * can disagree.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetClassVisitsResponse extends BaseMindBodyResponse {
    private ClassData classData;

    public ClassData getClassData() {
        return classData;
    }

    public void setClassData(ClassData classData) {
        this.classData = classData;
    }

    /**
     * Matches on client id alone, so a late-cancelled visit still counts. Each visit is expected
     * to have a client, since getClient() is dereferenced without a check.
     */
    public boolean hasVisit(String clientId) {
        if (classData != null) {
            List<Visit> visits = classData.getVisits();
            if (visits != null) {
                for (Visit visit : visits) {
                    if (visit.getClient().getId().equals(clientId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Skips visits without a client and returns only a visit whose lateCancelled is exactly FALSE;
     * a null or TRUE flag is passed over. A null clientId always yields null. So hasVisit can be
     * true while this method returns null.
     */
    public Visit getVisit(String clientId) {
        if (classData != null) {
            List<Visit> visits = classData.getVisits();
            if (visits != null) {
                for (Visit visit : visits) {
                    Client client = visit.getClient();
                    if (clientId != null && client != null && clientId.equals(visit.getClient().getId())) {
                        if (Boolean.FALSE.equals(visit.getLateCancelled())) {
                            return visit;
                        }
                    }
                }
            }
        }
        return null;
    }

	@Override
	public String toString() {
		return "GetClassVisitsResponse [classData=" + classData + ", getStatus()=" + getStatus() + ", getMessage()="
				+ getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
				+ ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
				+ ", isSuccess()=" + isSuccess() + "]";
	}
}
