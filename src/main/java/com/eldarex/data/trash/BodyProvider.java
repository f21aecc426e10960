/*
 * Supplies the body text that ApiRequest.post wraps and sends.
 */
package com.eldarex.data.trash;

public interface BodyProvider {
    public String getBody();
}
