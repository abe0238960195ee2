/*
 * Part of the stand-in server (see StubServer): stands in for api.ipify.org, which answers the
 * caller's address as plain text.
 */
package server;

final class Ipify extends Group {

    @Override
    public Object handle(Call c) {
        // The query is never read, so a GET to the root with ?format=json still gets the bare
        // address as plain text in this stub, unlike api.ipify.org, which answers JSON for
        // format=json.
        return c.method.equals("GET") && c.parts.isEmpty() ? c.clientAddress : null;
    }
}
