var standInNativeBridge = true;
