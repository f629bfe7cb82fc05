/*
 * Message entry in a catalog response, with a level, a code and detail text.
 */
package com.galrelor.domain.pos;

public class CatalogErrorResponse {
    public int Level;
    public String Code;
    public String Detail;
}
