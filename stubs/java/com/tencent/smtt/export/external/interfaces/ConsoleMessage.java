// Stand-in for the X5 web view SDK: a console message of the page, as the chrome client gets it.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {

    String message();
}
