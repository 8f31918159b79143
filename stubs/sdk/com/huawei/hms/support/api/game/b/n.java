// Stand-in for the HMS game SDK (obfuscated names): listener type.
package com.huawei.hms.support.api.game.b;

public interface n {
}
