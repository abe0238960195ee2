/*
 * Part of the stand-in server (see StubServer): stands in for the torromex SDK's analytics server
 * (setting voceqpad.torromex.url = /torromex/v1/). A device is named by its Install-Id header ("" when
 * it sends none) and keeps every field that it posts to devices (Store.torromexDevices). The
 * campaign's points of interest are the seeded restaurants, published when the server starts; a
 * check-in within their radius is inside one. In-app messages come from the partner's campaign
 * console, which is not part of this product: none are served, so none validates.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Torromex extends Group {

    private static final int RAIO_METROS = 150;
    private static final double METROS_POR_GRAU = 111320;

    private final long publicado = System.currentTimeMillis();
    private final String campanha = UUID.randomUUID().toString();

    @Override
    public Object handle(Call c) {
        String installId = c.header("Install-Id") == null ? "" : c.header("Install-Id");
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (c.method + " " + String.join("/", c.parts).toLowerCase(Locale.ROOT)) {
            case "POST v1/devices": {
                JsonObject device = c.store.torromexDevices.computeIfAbsent(installId, k -> new JsonObject());
                for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
                    JsonElement old = device.get(e.getKey());
                    if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                        e.getValue().getAsJsonObject().entrySet().forEach(kv -> old.getAsJsonObject().add(kv.getKey(), kv.getValue()));
                    } else {
                        device.add(e.getKey(), e.getValue());
                    }
                }
                if (!device.has("torromex_uuid")) device.addProperty("torromex_uuid", UUID.randomUUID().toString());
                String token = c.header("Authorization");
                reply.put("torromex_uuid", device.get("torromex_uuid").getAsString());
                reply.put("campaign_uuid", campanha);
                reply.put("partner_uuid", token == null ? ""
                        : UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString());
                return reply;
            }
            case "POST v1/checkins": {
                double lat = c.body.get("latitude").getAsDouble(), lon = c.body.get("longitude").getAsDouble();
                String poi = "";
                for (JsonElement e : c.store.list("Estabelecimentos")) {
                    JsonObject local = e.getAsJsonObject().getAsJsonObject("Localizacao");
                    double dy = (local.get("Latitude").getAsDouble() - lat) * METROS_POR_GRAU;
                    double dx = (local.get("Longitude").getAsDouble() - lon) * METROS_POR_GRAU * Math.cos(Math.toRadians(lat));
                    if (Math.hypot(dx, dy) <= RAIO_METROS) poi = id(e.getAsJsonObject());
                }
                c.store.torromexDevices.computeIfAbsent(installId, k -> new JsonObject()).add("checkin", c.body);
                reply.put("stop_sending", !poi.isEmpty());
                reply.put("poi_unique_uuid", poi);
                return reply;
            }
            case "POST v1/departures":
                c.store.torromexDevices.computeIfAbsent(installId, k -> new JsonObject()).add("departure", c.body);
                return reply;
            case "GET v1/geofences": {
                JsonArray geofences = new JsonArray();
                String since = c.query("last_modified");
                boolean novas = since == null || Long.parseLong(since) < publicado;
                for (JsonElement e : novas ? c.store.list("Estabelecimentos") : new JsonArray()) {
                    JsonObject local = e.getAsJsonObject().getAsJsonObject("Localizacao");
                    double lat = local.get("Latitude").getAsDouble(), lon = local.get("Longitude").getAsDouble();
                    double dLat = RAIO_METROS / METROS_POR_GRAU, dLon = dLat / Math.cos(Math.toRadians(lat));
                    JsonObject fence = new JsonObject();
                    fence.addProperty("id", id(e.getAsJsonObject()));
                    fence.addProperty("lat", lat);
                    fence.addProperty("lon", lon);
                    fence.addProperty("radius", RAIO_METROS);
                    fence.addProperty("N", lat + dLat);
                    fence.addProperty("S", lat - dLat);
                    fence.addProperty("E", lon + dLon);
                    fence.addProperty("W", lon - dLon);
                    geofences.add(fence);
                }
                reply.put("geofences", geofences);
                reply.put("removed", new JsonArray());
                reply.put("last_modified", publicado);
                return reply;
            }
            case "GET v1/inapp_messages":
                reply.put("messages", new JsonArray());
                return reply;
            case "POST v1/inapp_messages/validate":
                reply.put("status", false);
                return reply;
            default:
                return null;
        }
    }

    private static String id(JsonObject estabelecimento) {
        return "estabelecimento-" + estabelecimento.get("Id").getAsInt();
    }
}
