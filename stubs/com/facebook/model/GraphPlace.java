// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here).
package com.facebook.model;

public interface GraphPlace {
}
