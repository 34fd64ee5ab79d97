// Stand-in for the X5 web view SDK: the answer to a page's geolocation request.
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {

    void invoke(String origin, boolean allow, boolean retain);
}
