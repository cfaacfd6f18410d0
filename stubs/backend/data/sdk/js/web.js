var standInWebPlayer = true;
