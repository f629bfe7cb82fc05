/*
 * Holds the programs listed in one SOAP answer, together with the inherited success flag and error
 * code.
 */
package com.weldaza.fma.model;

import java.util.List;

@SuppressWarnings("serial")
public class GetProgramsResponse extends BaseMindBodyResponse {

    private List<Program> programs;

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }
}
