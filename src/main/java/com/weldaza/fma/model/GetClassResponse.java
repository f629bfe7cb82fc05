/*
 * SOAP result carrying one class's data, stored through setClassData.
 */
package com.weldaza.fma.model;

@SuppressWarnings("serial")
public class GetClassResponse extends BaseMindBodyResponse {

    private ClassData classData;

    public void setClassData(ClassData classData) {
        this.classData = classData;
    }
}
