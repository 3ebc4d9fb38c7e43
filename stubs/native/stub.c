/* Stand-in for the reader SDK's native libraries (emvandroid, sdkmpos, k100), which are not
   available: each is built from this file so that System.loadLibrary finds it. It exports nothing;
   MPOSJni declares no native method. */
