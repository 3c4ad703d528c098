/*
 * Holds one server endpoint (host, port and priority, plus a secure flag and a label), usually
 * built by parsing text such as "UDP host:port priority". describe writes the host:port priority
 * form back. equals, sameAs and sameEndpoints all go through one lazily created default
 * comparator, while getPriorityComparator orders endpoints by priority. The port is kept in 1 to
 * 65535, or 0 for none.
 */
package app.transport;

import app.collections.ItemList;

import com.seldezo.platform.SortComparator;

public class ServerAddress {
    /**
     * Copies all five fields. A null source leaves the defaults, an empty host and port 0, so the
     * copy is not valid.
     */
    public ServerAddress(ServerAddress address) {
        if (address != null) {
            host = address.host;
            port = address.port;
            priority = address.priority;
            secure = address.secure;
            label = address.label;
        }
    }

    public ServerAddress(String text) {
        parseAddress(text, false);
    }

    /**
     * With skipPort, the whole text after any TCP/UDP prefix or scheme becomes the host, including
     * any colon or spaces.
     */
    public ServerAddress(String text, boolean skipPort) {
        parseAddress(text, skipPort);
    }

    /**
     * The port argument replaces any port found in the host text; an out-of-range value sets port
     * 0.
     */
    public ServerAddress(String host, int port) {
        parseAddress(host, false);
        setPort(port);
    }

    public ServerAddress(String text, boolean secure, String label) {
        parseAddress(text, false);
        this.secure = secure;
        this.label = label;
    }

    public ServerAddress(ServerAddress other, boolean secure, String label) {
        this(other);
        this.secure = secure;
        this.label = label;
    }

    /**
     * Matches on host alone, ignoring case, port and priority.
     */
    public static boolean containsEndpoint(ServerAddress endpoint, ServerAddress[] addresses) {
        if (endpoint != null && addresses != null) {
            for (ServerAddress a : addresses) {
                if (a != null && endpoint.host.equalsIgnoreCase(a.host))
                    return true;
            }
        }

        return false;
    }

    /**
     * Two null or empty lists count as equal. Each item of the first list must match some item of
     * the second under the default comparator. With equal counts but duplicates, [A, A] against
     * [A, B] still returns true, since B is never looked for.
     */
    public static boolean sameEndpoints(ItemList endpoints1, ItemList endpoints2) {
        // Check if endpoint counts are not same
        int count1 = endpoints1 != null ? endpoints1.size() : 0;
        int count2 = endpoints2 != null ? endpoints2.size() : 0;
        if (count1 != count2)
            return false;

        // Compare every item in endpoints1 against every item in endpoints2 to
        // make sure that any order of endpoints in these sets is considered the same set
        if (count1 > 0) {
            SortComparator comparator = getDefaultComparator();
            for (int i = 0; i < endpoints1.size(); ++i) {
                ServerAddress endpoint1 = (ServerAddress)endpoints1.get(i);
                boolean found = false;
                if (endpoints2 != null) {
                    for (int j = 0; j < endpoints2.size(); ++j) {
                        ServerAddress endpoint2 = (ServerAddress)endpoints2.get(j);
                        if (comparator.compare(endpoint2, endpoint1) == 0) {
                            found = true;
                            break;
                        }
                    }
                }

                // This endpoint1 item was not found in endpoints2
                if (!found)
                    return false;
            }
        }

        // This is the same set of endpoints
        return true;
    }

    /**
     * Created on the first call and cached in a static field for later calls.
     */
    public static SortComparator getDefaultComparator() {
        SortComparator comparator = defaultComparator;
        if (comparator == null) {
            comparator = new MessageKeyComparator();
            defaultComparator = comparator;
        }
        return comparator;
    }

    public static SortComparator getPriorityComparator() {
        SortComparator comparator = priorityComparator;
        if (comparator == null) {
            comparator = new EndpointPriorityComparator();
            priorityComparator = comparator;
        }
        return comparator;
    }

    public boolean equals(Object obj) {
        return getDefaultComparator().compare(this, obj) == 0;
    }

    public boolean matchesHost(ServerAddress address) {
        if (address == null)
            return false;
        return host.equalsIgnoreCase(address.host);
    }

    /**
     * Returns whether address is valid
     */
    public boolean isValid() {
        // Requires a non-empty host, a port from 1 to 65535, and a host that is neither wildcard
        // address.
        if (!hasHost() || !hasValidPort())
            return false;
        if ("0.0.0.0".equals(host) || "::".equals(host))
            return false;
        return true;
    }

    public boolean hasHost() {
        return host.length() > 0;
    }

    public boolean hasValidPort() {
        return port > 0 && port < 65536;
    }

    public String toString() {
        return describe(false);
    }

    /**
     * An empty host gives an empty string. Port 0 is left out, and priority is appended after a
     * space unless truncated. Host srv, port 80 and priority 3 give "srv:80 3", or "srv:80" when
     * truncated.
     */
    public String describe(boolean truncated) {
        String res = "";
        final int len = host.length();
        if (len > 0) {
            res += host;
            if (port > 0)
                res += ":" + Integer.toString(port);
            if (!truncated)
                res += " " + Integer.toString(priority);
        }
        return res;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Values outside 1 to 65535 store 0, the same no-port value that parsing uses.
     */
    public void setPort(int value) {
        if (value > 0 && value < 65536)
            port = value;
        else
            port = 0;
    }

    public void setPriority(int value) {
        priority = value;
    }

    /**
     * Resets every field first, so each constructor starts from defaults and a null or empty text
     * leaves an empty host.
     */
    private boolean parseAddress(String text, boolean skipPort) {
        // Initialize
        host = "";
        port = 0;
        priority = 0;
        secure = false;
        label = null;

        // Check text
        if (text == null || text.length() <= 0)
            return false;

        int address = text.length();
        int pos = 0;

        // Skip protocol
        if (text.startsWith("TCP ") || text.startsWith("UDP "))
            pos += 4;
        int schemePos = text.indexOf("://", pos);
        if (schemePos >= 0)
            pos = schemePos + 3;

        // Get port and priority
        if (!skipPort) {
            // Searching for the colon from pos, after any "://", keeps a scheme's colon from being
            // taken as the port separator.
            int portPos = text.indexOf(":", pos);

            // Parse port
            int endPos = address;
            // The priority starts after the first space at or after the port colon. Tracing "UDP
            // srv:5000 7": pos is 4, the colon is at 7, the space at 12, so priority is 7, the
            // port comes from "5000" and the host is srv. Without a port, "srv 3" gives host srv
            // and priority 3.
            int priorityPos = text.indexOf(" ", portPos >= pos ? portPos : pos);
            if (priorityPos >= 0) {
                try {
                    String val = text.substring(priorityPos + 1);
                    priority = (val != null && val.length() > 0) ? Integer.parseInt(val) : 0;
                }
                catch (Exception ex1) {
                    // Ignore
                }
                // A non-numeric priority leaves 0, but the host text is still cut at the space.
                endPos = priorityPos;
                address = priorityPos;
            }

            // A non-numeric or out-of-range port becomes 0, while the host still ends at the
            // colon.
            if (portPos > 0) {
                String val = text.substring(portPos + 1, endPos);
                try {
                    port = Integer.parseInt(val);
                }
                catch (NumberFormatException ex2) {
                    port = 0;
                }

                // Check port
                if (port < 0 || port > 65535)
                    port = 0;

                // Update positions
                address = portPos;
            }

        }

        // Get address
        host = text.substring(pos, address);

        // Return whether successful
        return true;
    }

    public boolean sameAs(ServerAddress address) {
        return getDefaultComparator().compare(this, address) == 0;
    }

    private static SortComparator defaultComparator;
    private static SortComparator priorityComparator;
    private boolean secure;
    private String label;

    /**
     * Package-private, so static helpers such as containsEndpoint read them directly. host starts
     * empty and is never set to null here, which hasHost and describe rely on.
     */
    String host = "";
    int port;
    int priority = 0;
}
