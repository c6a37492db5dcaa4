// Stand-in for the MarsDaemon library's DaemonClient: the app only declares a field of this type.
package com.marswin89.marsdaemon;

public class DaemonClient {
}
