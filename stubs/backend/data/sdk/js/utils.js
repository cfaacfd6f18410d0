var standInUtils = true;
