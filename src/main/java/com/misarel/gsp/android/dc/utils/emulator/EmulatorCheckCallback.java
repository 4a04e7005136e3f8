package com.misarel.gsp.android.dc.utils.emulator;

public interface EmulatorCheckCallback {

    /**
     * Called with what showed an emulator, e.g. "hardware=ranchu,qemu=1".
     */
    void findEmulator(String emulatorInfo);
}
