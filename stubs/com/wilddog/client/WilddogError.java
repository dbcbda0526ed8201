// Stand-in for the Wilddog SDK's WilddogError: why a listener was cancelled. The in-process tree
// never cancels a listener, so none is ever made.
package com.wilddog.client;

public class WilddogError {
}
