/* Stand-in for the host application: an API described by a software pack. */
package com.st.components.pdscmanager.xml.apis;

public class Api {
}
