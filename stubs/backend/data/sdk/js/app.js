var standInAppPlugin = true;
