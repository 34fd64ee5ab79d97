// Stand-in for the MSA device-identifier SDK: the identifiers of this device and whether it has them.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
