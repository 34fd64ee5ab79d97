// Stand-in for the MSA device-identifier SDK: gets the identifiers once the SDK has them.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
