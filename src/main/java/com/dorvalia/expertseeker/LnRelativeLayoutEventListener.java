/*
 * Declares an interface with no methods, so an implementing class has nothing to provide.
 */
package com.dorvalia.expertseeker;

public interface LnRelativeLayoutEventListener {
}
