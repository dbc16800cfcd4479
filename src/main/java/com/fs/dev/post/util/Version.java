/*
 * Reports this class's name followed by a fixed revision marker line.
 */
package com.fs.dev.post.util;

import com.fs.interfaces.VersionInterface;

public class Version implements VersionInterface {
  public String fetchVersion() {
    return Version.class + "=$Revision: TSO-20110504-144555 $\n";
  }
}
