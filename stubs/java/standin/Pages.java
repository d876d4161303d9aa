package standin;

import com.google.gson.JsonPrimitive;

/**
 * Stand-in for the web pages the app opens in its WebView (the company's website): the terms and
 * conditions page at /tnc.
 */
class Pages {

    static void register(StandInServer server) {
        server.register("/tnc", fields -> new StandInServer.Answer(null, new JsonPrimitive("<html><body>"
                + "<h1>Terms &amp; Conditions</h1>"
                + "<p>Bookings are made between the customer and the transport company that accepts them.</p>"
                + "<p>Fares are shown before a booking is submitted and are paid as the booking's payment method says.</p>"
                + "<p>A booking can be cancelled before a driver is assigned.</p>"
                + "</body></html>"), "text/html"));
    }
}
