package com.fentatec.animal.models.ble;

import java.io.Serializable;

// Dock firmware versions: the same record as the patch's
public class PDockVersion extends SysVersion implements Serializable {
}
