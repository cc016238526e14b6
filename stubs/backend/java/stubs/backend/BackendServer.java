/*
 * Stand-in for the water utility's backend (.../WaterTariffSystem-web/webresources/customer|billing|admin/...).
 * It answers from the records in stubs/backend/seed.json plus what the app posts (complaints, readings,
 * news, payments), choosing and summing them by the request's own values. Serves 127.0.0.1 only.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> MONTHS = Arrays.asList("Baisakh", "Jestha", "Ashadh", "Shrawan", "Bhadra",
            "Ashwin", "Kartik", "Mangsir", "Poush", "Magh", "Falgun", "Chaitra");
    private static final List<String> ADMIN_MONTHS = Arrays.asList("Baisaakh", "Jestha", "Aashad", "Shrawan", "Bhadra",
            "Ashoj", "Kartik", "Mangsir", "Paush", "Magh", "Falgun", "Chaitra");
    private static final String[][] CUSTOMER_ACTIONS = {{"NEW", "New Connections"}, {"BILLED", "Billed Customers"},
            {"PAID", "Paying Customers"}, {"DUE", "Customers with Dues"}};

    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private int nextId = 100000;

    private interface Route { Object answer(Call c) throws Exception; }

    private static class Call {
        String[] args; JsonObject body = new JsonObject(); Map<String, byte[]> parts = new HashMap<>(); String user;
        String arg(int i) { return i < args.length ? args[i] : ""; }
    }

    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    /** A customer's charges (readings' tariff, events) settled first-in first-out by the payments. */
    private static class Ledger {
        List<JsonObject> charges = new ArrayList<>(), pays = new ArrayList<>();
        double advance;
        List<JsonObject> unpaid(String type) {
            return charges.stream().filter(c -> type.equals(s(c, "type")) && d(c, "due") > 0).collect(Collectors.toList());
        }
        double due(String type) { return sum(unpaid(type), "due"); }
    }

    private BackendServer(int port) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        routes();
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        System.out.println("Backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).baseUrl());
    }

    private void routes() {
        // customer and public pages
        routes.put("customer/sliderImages", c -> obj("status", 1, "imagesList",
                map(where("sliders", "orgId", c.arg(0)), r -> url("slider/" + s(r, "id") + ".png"))));
        routes.put("customer/organizationUser", c -> {
            JsonObject o = one("orgs", "id", c.arg(0));
            return o == null ? obj("status", 0, "message", "Unknown organisation")
                    : obj("status", 1, "user", s(o, "user"), "merchantId", s(o, "merchantId"), "merchantSecret", s(o, "merchantSecret"));
        });
        routes.put("customer/login", c -> {
            JsonObject cu = one("customers", "orgId", s(c.body, "org_id"), "mobile", s(c.body, "mobile_number"), "customerNo", s(c.body, "customer_number"));
            if (cu == null) return obj("status", 0, "message", "Mobile number and customer number do not match our records.");
            cu.addProperty("deviceToken", s(c.body, "device_token"));
            return obj("status", 1, "customerId", i(cu, "id"), "customerNo", s(cu, "customerNo"), "oldSystemId", s(cu, "oldSystemId"),
                    "photoUrl", url("customer/" + s(cu, "id") + ".png"), "water", org(cu).get("water").getAsBoolean(), "message", "Login successful");
        });
        routes.put("customer/monthlyReadingForCustomer", c -> {
            List<JsonObject> rs = readings(customer(c.arg(0)));
            return obj("successCode", "WM200", "message", "OK", "monthlyDetails", map(rs.subList(Math.max(0, rs.size() - 12), rs.size()),
                    r -> obj("readingMth", month(r) + " " + s(r, "year"), "amount", d(r, "tariffAmount"), "consumeUnit", i(r, "consumedUnit"))));
        });
        routes.put("customer/readingSchedule", c -> {
            if (c.args.length > 1) {
                JsonObject z = zone(customer(c.arg(1)));
                return obj("successCode", "WM200", "message", "OK", "readerName", s(z, "readerName"), "dayOfMth", i(z, "dayOfMth"));
            }
            return obj("successCode", 1, "message", "OK", "results", map(where("zones", "orgId", c.arg(0)), z -> {
                List<JsonObject> rs = orgReadings(c.arg(0), r -> s(cust(r), "zoneId").equals(s(z, "id")));
                return obj("dayOfMth", i(z, "dayOfMth"), "zone", s(z, "name"), "readerName", s(z, "readerName"),
                        "readingMonth", rs.isEmpty() ? "" : month(last(rs)) + " " + s(last(rs), "year"));
            }));
        });
        routes.put("customer/statement", c -> {
            Ledger l = ledger(customer(c.arg(0)), LocalDate.now());
            List<JsonObject> tx = new ArrayList<>();
            for (JsonObject ch : l.charges)
                tx.add(obj("transactionId", i(ch, "id"), "date", s(ch, "date"), "amount", d(ch, "amount"), "referenceNo", s(ch, "ref"),
                        "detail", Collections.singletonList(obj("amount", d(ch, "amount"), "type", s(ch, "type"), "unit", i(ch, "unit"), "description", s(ch, "description")))));
            for (JsonObject p : l.pays) {
                if (p.get("deleted").getAsBoolean()) continue;
                List<JsonObject> detail = new ArrayList<>();
                detail.add(obj("amount", d(p, "amount"), "type", "Payment", "unit", i(p, "units"), "description", "Paid by " + s(mode(p), "label")));
                if (d(p, "discountAmount") + d(p, "specialDiscountAmount") > 0)
                    detail.add(obj("amount", d(p, "discountAmount") + d(p, "specialDiscountAmount"), "type", "Discount", "unit", 0, "description", "Discount"));
                tx.add(obj("transactionId", i(p, "id"), "date", s(p, "date"), "amount", d(p, "amount"), "referenceNo", s(p, "receiptNo"), "detail", detail));
            }
            tx.sort(Comparator.comparing((JsonObject t) -> s(t, "date")).reversed());
            return obj("status", 1, "message", "OK", "statement", tx);
        });
        routes.put("customer/reading", c -> {
            JsonObject cu = customer(c.arg(0));
            List<JsonObject> rs = ledger(cu, LocalDate.now()).charges.stream().filter(r -> "Tariff".equals(s(r, "type"))).collect(Collectors.toList());
            JsonObject last = rs.isEmpty() ? null : last(rs);
            int ym = last == null ? 0 : i(last, "year") * 12 + i(last, "month"); // next reading: the month after the last one
            String next = last == null ? "" : String.format("%d-%02d-%02d", ym / 12, ym % 12 + 1, i(zone(cu), "dayOfMth"));
            Collections.reverse(rs);
            return obj("status", 1, "message", "OK", "readingMonth", last == null ? "" : month(last), "readingYear", s(last, "year"), "readingDate", next,
                    "readings", map(rs, r -> obj("year", s(r, "year"), "month", month(r), "previousUnit", i(r, "previousUnit"), "currentUnit", i(r, "currentUnit"),
                            "consumedUnit", i(r, "consumedUnit"), "readingDate", s(r, "readingDate"), "tariffAmount", d(r, "tariffAmount"), "paid", s(r, "paid"), "readingId", i(r, "id"))));
        });
        routes.put("customer/complaintType", c -> obj("status", 1, "complaintType",
                map(where("complaintTypes", "orgId", c.arg(0)), t -> obj("id", i(t, "id"), "type", s(t, "type")))));
        routes.put("customer/complain", c -> {
            JsonObject cu = customer(c.arg(0));
            int id = nextId++;
            String image = s(c.body, "image");
            if (!image.isEmpty()) images.put("complaint/" + id + ".jpg", Base64.getMimeDecoder().decode(image));
            add("complaints", obj("id", id, "customerId", i(cu, "id"), "complaintTypeId", i(c.body, "complaint_type_id"), "detail", s(c.body, "detail"),
                    "notificationId", s(c.body, "notification_id"), "date", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()), "solved", false));
            return obj("status", 201, "message", "Complaint registered");
        });
        routes.put("customer/feedback", c -> obj("status", 1, "message", "OK", "complaint",
                map(where("complaints", "customerId", s(customer(c.arg(0)), "id")), k -> obj("complaint_type", s(one("complaintTypes", "id", s(k, "complaintTypeId")), "type"),
                        "detail", s(k, "detail"), "solved", k.get("solved").getAsBoolean(), "date", s(k, "date"), "notification_id", s(k, "notificationId")))));
        routes.put("customer/saveCustomerReadingEntry", c -> {
            JsonObject b = JsonParser.parseString(new String(c.parts.get("requestBody"), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject cu = one("customers", "customerNo", s(b, "customerNumber"), "orgId", s(b, "organizationId"));
            int month = Math.max(MONTHS.indexOf(s(b, "readingMonth")), ADMIN_MONTHS.indexOf(s(b, "readingMonth"))) + 1;
            if (cu == null || month == 0) throw new Fail(400, "Unknown customer or reading month");
            int unit = (int) Math.round(Double.parseDouble(s(b, "readingUnit").trim()));
            List<JsonObject> before = readings(cu).stream().filter(r -> i(r, "year") * 100 + i(r, "month") < i(b, "readingYear") * 100 + month).collect(Collectors.toList());
            if (unit < (before.isEmpty() ? i(cu, "initialUnit") : i(last(before), "currentUnit"))) throw new Fail(400, "Reading is below the previous reading");
            for (Iterator<JsonElement> it = db.getAsJsonArray("readings").iterator(); it.hasNext(); ) {
                JsonObject r = it.next().getAsJsonObject(); // a new reading of the same month replaces the old one
                if (s(r, "customerId").equals(s(cu, "id")) && s(r, "year").equals(s(b, "readingYear")) && i(r, "month") == month) it.remove();
            }
            int id = nextId++;
            images.put("reading/" + id + ".jpg", c.parts.getOrDefault("meterImage", new byte[0]));
            add("readings", obj("id", id, "customerId", i(cu, "id"), "year", s(b, "readingYear"), "month", month, "readingDate", LocalDate.now().toString(),
                    "currentUnit", unit, "statusId", 1, "uploadedBy", "Self (customer)"));
            return obj("status", 1, "message", "Reading saved");
        });
        routes.put("customer/newsAndUpdate", c -> {
            List<JsonObject> news = where("news", "orgId", c.arg(0));
            news.sort(Comparator.comparing((JsonObject n) -> s(n, "newsDate")).reversed());
            return obj("status", 1, "aboutUsNewsAndImg", map(news, n -> {
                String img = "news/" + s(n, "id") + (images.containsKey("news/" + s(n, "id") + ".jpg") ? ".jpg" : ".png");
                return obj("id", i(n, "id"), "header", s(n, "header"), "order", i(n, "order"), "message", s(n, "message"), "newsDate", s(n, "newsDate"),
                        "newsTime", s(n, "newsTime"), "imageUrl", url(img), "createdBy", s(one("admins", "id", s(n, "createdBy")), "fullName"));
            }));
        });
        routes.put("customer/saveNewsAndUpdate", c -> {
            JsonObject b = JsonParser.parseString(new String(c.parts.get("requestBody"), StandardCharsets.UTF_8)).getAsJsonObject();
            if (one("orgs", "id", s(b, "organizationId")) == null || s(b, "header").isEmpty()) throw new Fail(400, "Unknown organisation or empty header");
            String[] when = s(b, "createdDate").split(" ", 2);
            int id = nextId++;
            if (c.parts.containsKey("titleImg")) images.put("news/" + id + ".jpg", c.parts.get("titleImg"));
            add("news", obj("id", id, "orgId", i(b, "organizationId"), "order", where("news", "orgId", s(b, "organizationId")).size() + 1, "header", s(b, "header"),
                    "message", s(b, "message"), "newsDate", when[0], "newsTime", when.length > 1 ? when[1] : "", "createdBy", i(b, "createdBy")));
            return obj("status", 1, "message", "News saved");
        });
        routes.put("customer/aboutUs", c -> obj("status", 1, "aboutUsDetails", where("aboutUs", "orgId", c.arg(0))));
        routes.put("customer/salientFeatures", c -> obj("status", 1, "aboutUsDetails", where("salientFeatures", "orgId", c.arg(0))));
        routes.put("customer/staffCommittee", c -> obj("status", 1, "committee", map(where("committees", "orgId", c.arg(0)),
                k -> obj("id", i(k, "id"), "name", s(k, "name"), "subHeaders", staff(s(k, "id"), "0")))));
        routes.put("customer/contactList", c -> obj("status", 1, "contactsList", where("contacts", "orgId", c.arg(0))));
        routes.put("customer/organizationBasicDetail", c -> {
            JsonObject o = one("orgs", "id", c.arg(0));
            Function<JsonObject, Object> pick = t -> obj("displayValue", s(t, "displayValue"), "id", i(t, "id"));
            return obj("status", o == null ? 0 : 1, "calculationType", s(o, "calculationType"), "water", o != null && o.get("water").getAsBoolean(),
                    "customerType", map(where("customerTypes", "orgId", c.arg(0)), pick), "tapSize", map(where("tapSizes", "orgId", c.arg(0)), pick));
        });
        routes.put("customer/allTariffDetails", c -> obj("status", 1, "allTariffParams",
                map(group(where("tariffs", "orgId", c.arg(0)), t -> s(t, "yearMonth")).values(), ts -> {
                    int ym = i(ts.get(0), "yearMonth");
                    return obj("yearMonth", ym, "year", String.valueOf(ym / 100), "month", MONTHS.get(ym % 100 - 1), "customerTypeAndTapSize", map(ts, t -> {
                        String type = s(one("customerTypes", "id", s(t, "customerTypeId")), "displayValue"), tap = s(one("tapSizes", "id", s(t, "tapSizeId")), "displayValue");
                        return obj("customerType", type, "customerTypeId", i(t, "customerTypeId"), "tapSize", tap, "tapSizeId", i(t, "tapSizeId"),
                                "customerTypeAndTapSizeCombined", type + " - " + tap, "allTariffDetails", t.get("allTariffDetails"));
                    }));
                })));

        // billing: the customer number under "customerId", the organisation by the User header
        routes.put("billing/statement", c -> {
            JsonObject cu = billed(c);
            if (cu == null) return obj("code", 0, "message", "Customer not found");
            Ledger l = ledger(cu, LocalDate.now());
            List<JsonObject> rs = readings(cu);
            return obj("code", 1, "message", "OK", "grandTotal", r2(l.due("Tariff") + l.due("Event")), "customerName", s(cu, "fullName"),
                    "merchant", s(org(cu), "merchantId"), "name", s(org(cu), "name"), "address", s(cu, "address"), "meterno", s(cu, "meterNo"),
                    "meterstatus", rs.isEmpty() ? 1 : i(last(rs), "statusId"), "zone", s(zone(cu), "name"), "ward", s(cu, "ward"),
                    "type", s(one("customerTypes", "id", s(cu, "customerTypeId")), "displayValue"),
                    "statement", map(l.charges.stream().filter(ch -> d(ch, "due") > 0).collect(Collectors.toList()),
                            ch -> obj("desc", s(ch, "description"), "amt", d(ch, "due"), "date", s(ch, "date"))));
        });
        routes.put("billing/payment", c -> {
            JsonObject cu = billed(c);
            double amount = d(c.body, "amount");
            if (cu == null || amount <= 0) return obj("code", "0", "message", cu == null ? "Customer not found" : "Invalid amount");
            add("payments", obj("id", nextId++, "customerId", i(cu, "id"), "date", LocalDate.now().toString(), "amount", amount, "mode", "ESEWA",
                    "receiptNo", s(c.body, "requestId"), "createdBy", 0, "discountAmount", 0, "specialDiscountAmount", 0, "deleted", false));
            return obj("code", "1", "message", "Payment received");
        });

        // admin reports
        routes.put("admin/loginRequest", c -> {
            JsonObject a = one("admins", "orgId", s(c.body, "orgId"), "username", s(c.body, "username"), "password", s(c.body, "password"));
            return a == null ? obj("successCode", 0, "message", "Invalid username or password")
                    : obj("successCode", 1, "water", a.get("water").getAsBoolean(), "createdById", i(a, "id"), "message", "Login successful");
        });
        routes.put("admin/collectionSummary", c -> obj("successCode", 1, "message", "OK", "collectionsSummary",
                map(group(orgPays(c, p -> in(s(p, "date"), c.body)), p -> s(p, "mode") + "|" + s(p, "deleted")).values(), ps -> {
                    JsonObject m = mode(ps.get(0));
                    boolean deleted = ps.get(0).get("deleted").getAsBoolean();
                    return obj("paymentMode", s(m, "label") + (deleted ? " (deleted)" : ""), "paymentModeInDb", s(m, "code"), "amount", sum(ps, "amount"),
                            "count", ps.size(), "deleted", deleted, "cashBank", s(m, "cashBank"));
                })));
        routes.put("admin/collectionBreakdown", c -> {
            JsonObject sm = c.body.getAsJsonObject("summary");
            return obj("successCode", 1, "message", "OK", "breakdownList", map(orgPays(c, p -> in(s(p, "date"), c.body)
                    && s(p, "mode").equals(s(sm, "paymentModeInDb")) && s(p, "deleted").equals(s(sm, "deleted"))), p -> {
                JsonObject cu = cust(p);
                return obj("fullName", s(cu, "fullName"), "oldCustomerId", s(cu, "oldSystemId"), "customerNumber", s(cu, "customerNo"), "receiptIndex", s(p, "receiptNo"),
                        "consumedUnits", i(p, "units"), "paidAmount", d(p, "amount"), "tariffAmount", d(p, "tariff"), "eventAmount", d(p, "event"),
                        "discountAmount", d(p, "discountAmount"), "specialDiscountAmount", d(p, "specialDiscountAmount"), "source", s(mode(p), "label"),
                        "createdDate", s(p, "date"), "createdBy", i(p, "createdBy") == 0 ? "Online" : s(one("admins", "id", s(p, "createdBy")), "fullName"));
            }));
        });
        routes.put("admin/meterStatusSummary", c -> obj("successCode", 1, "message", "OK", "statusSummaryList",
                map(group(orgReadings(s(c.body, "orgId"), r -> in(s(r, "readingDate"), c.body)), r -> s(r, "statusId")).values(),
                        rs -> obj("statusType", s(status(rs.get(0)), "type"), "count", rs.size(), "baseAmount", sum(rs, "tariffAmount"), "statusId", i(rs.get(0), "statusId")))));
        Route readingsBreakdown = c -> {
            JsonObject sm = c.body.has("meterStatusSummary") ? c.body.getAsJsonObject("meterStatusSummary") : c.body.getAsJsonObject("readingSummary");
            return obj("successCode", 1, "message", "OK", "readingsBreakdownList", map(orgReadings(s(c.body, "orgId"), r -> in(s(r, "readingDate"), c.body)
                    && (s(r, "statusId").equals(s(sm, "statusId")) || s(r, "statusId").equals(s(sm, "actionType")) || "ALL".equals(s(sm, "actionType")))), r -> {
                JsonObject cu = cust(r);
                return obj("oldSystemId", s(cu, "oldSystemId"), "customerName", s(cu, "fullName"), "customerNumber", s(cu, "customerNo"), "zone", s(zone(cu), "name"),
                        "ward", s(cu, "ward"), "meterStatus", s(status(r), "type"), "baseAmount", d(r, "tariffAmount"), "readingMonth", month(r), "readingYear", s(r, "year"));
            }));
        };
        routes.put("admin/meterStatusBreakdown", readingsBreakdown);
        routes.put("admin/readingsBreakdown", readingsBreakdown);
        routes.put("admin/customerSummary", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (String[] a : CUSTOMER_ACTIONS) {
                Map<JsonObject, Double> m = customersBy(a[0], c.body);
                if (!m.isEmpty()) rows.add(obj("displayLabel", a[1], "count", m.size(), "amount", r2(m.values().stream().mapToDouble(x -> x).sum()), "actionType", a[0]));
            }
            return obj("successCode", 1, "message", "OK", "customerSummary", rows);
        });
        routes.put("admin/customerBreakdown", c -> obj("successCode", 1, "message", "OK", "customerBreakdownList",
                map(customersBy(s(c.body.getAsJsonObject("customerSummaryDetailDTO"), "actionType"), c.body).entrySet(), e -> {
                    JsonObject cu = e.getKey();
                    return obj("fullName", s(cu, "fullName"), "newCustomerNumber", s(cu, "customerNo"), "oldCustomerId", s(cu, "oldSystemId"), "zone", s(zone(cu), "name"),
                            "ward", s(cu, "ward"), "customerType", s(one("customerTypes", "id", s(cu, "customerTypeId")), "displayValue"), "chargeAmount", e.getValue());
                })));
        routes.put("admin/readingScheduleMain", c -> obj("successCode", "WM200", "message", "OK", "summaryList", map(where("zones", "orgId", s(c.body, "orgId")), z -> {
            int n = where("customers", "zoneId", s(z, "id")).size();
            int read = zoneReadings(s(z, "id"), c.body).size();
            return obj("zone", s(z, "name"), "zoneID", i(z, "id"), "dayForReading", i(z, "dayOfMth"), "forReading", MONTHS.get(i(c.body, "month") - 1) + " " + s(c.body, "year"),
                    "noOfCustomers", n, "remarks", read == 0 ? "" : read + " of " + n + " read");
        })));
        routes.put("admin/readingScheduleBreakDown", c -> obj("successCode", "WM200", "message", "OK", "breakdownList",
                map(group(zoneReadings(s(c.body, "zoneId"), c.body), r -> s(r, "readingDate") + "|" + s(r, "uploadedBy")).values(),
                        rs -> obj("uploadedBy", s(rs.get(0), "uploadedBy"), "noOfReadings", rs.size(), "uploadDate", s(rs.get(0), "readingDate"),
                                "uploadDateDiff", ChronoUnit.DAYS.between(date(s(rs.get(0), "readingDate")), LocalDate.now())))));
        routes.put("admin/monthlyTarrifByOrg", c -> {
            List<List<JsonObject>> months = new ArrayList<>(group(orgReadings(c.arg(0), r -> true), r -> s(r, "year") + (100 + i(r, "month"))).values());
            return obj("successCode", "WM200", "message", "OK", "readingDetailsForOrganization", map(months.subList(Math.max(0, months.size() - 12), months.size()),
                    rs -> obj("readingForMonth", month(rs.get(0)), "readingForYear", s(rs.get(0), "year"), "consumedUnit", (int) sum(rs, "consumedUnit"), "tariffAmount", sum(rs, "tariffAmount"))));
        });
        routes.put("admin/cashBankTotal", c -> obj("successCode", 1, "message", "OK", "bankAndCashTotal",
                map(group(accounts(c, "BANK", "CASH"), a -> s(a, "type")).values(),
                        as -> obj("accountType", "BANK".equals(s(as.get(0), "type")) ? "Total Bank" : "Total Cash", "closingAmount", sum(as, "closingBalance")))));
        routes.put("admin/bankDetailsSummary", c -> obj("successCode", 1, "message", "OK", "bankClosingList",
                map(accounts(c, "BANK"), a -> obj("bankName", s(a, "bankName"), "closingBalance", d(a, "closingBalance"), "accountName", s(a, "accountName")))));
        routes.put("admin/cashDetailsSummary", c -> obj("successCode", 1, "message", "OK", "cashClosingList",
                map(accounts(c, "CASH"), a -> obj("accountName", s(a, "accountName"), "closingBalance", d(a, "closingBalance")))));
        routes.put("admin/outstandingSummary", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject cu : where("customers", "orgId", s(c.body, "orgId"))) {
                Ledger l = ledger(cu, LocalDate.now());
                List<JsonObject> un = l.unpaid("Tariff");
                double total = r2(l.due("Tariff") + l.due("Event"));
                if (total <= 0) continue;
                rows.add(obj("customerName", s(cu, "fullName"), "oldSystemId", s(cu, "oldSystemId"), "customerNumber", s(cu, "customerNo"), "toPay", l.due("Tariff"),
                        "unit", (int) sum(un, "unit"), "discountPenal", 0.0, "duration", un.isEmpty() ? "" : month(un.get(0)) + " " + s(un.get(0), "year") + " - " + month(last(un)) + " " + s(last(un), "year"),
                        "phone", s(cu, "mobile"), "address", s(cu, "address"), "meterReadingOrder", i(cu, "readingOrder"), "zone", s(zone(cu), "name"), "ward", s(cu, "ward"),
                        "eventCharge", l.due("Event"), "noOfMonth", un.size(), "totalOutstanding", total, "customerId", i(cu, "id"), "advanceAmount", r2(l.advance),
                        "hasSpecialDiscount", cu.get("specialDiscount").getAsBoolean(), "hasSchemeDiscount", cu.get("schemeDiscount").getAsBoolean(),
                        "emiAmount", d(cu, "emiAmount"), "emiDp", 0.0));
            }
            return obj("successCode", 1, "message", "OK", "outstandingList", rows);
        });
        routes.put("admin/outstandingSummaryZoneWard", c -> {
            LocalDate asOf = date(s(c.body, "fromDate"));
            List<JsonObject> rows = new ArrayList<>();
            group(where("customers", "orgId", s(c.body, "orgId")), cu -> c.body.get("zoneWiseSummary").getAsBoolean() ? s(zone(cu), "name") : s(cu, "ward")).forEach((k, cs) -> {
                double[] t = new double[5];
                for (JsonObject cu : cs) {
                    if (date(s(cu, "connectionDate")).isAfter(asOf)) continue;
                    Ledger l = ledger(cu, asOf);
                    t[0] += sum(l.unpaid("Tariff"), "unit"); t[1] += l.due("Tariff"); t[2] += l.due("Event"); t[3] += d(cu, "emiAmount"); t[4] += l.advance;
                }
                rows.add(obj("displayValue", k, "unitSum", t[0], "tariffSum", r2(t[1]), "eventSum", r2(t[2]), "emiSum", r2(t[3]), "advanceSum", r2(t[4])));
            });
            return obj("successCode", 1, "message", "OK", "outstandingSummaryList", rows);
        });
        routes.put("admin/outstandingSummaryZoneWardPayable", c -> obj("successCode", "WM200", "message", "OK", "outstandingSummaryPayableList",
                map(group(where("customers", "orgId", s(c.body, "orgId")), cu -> c.body.get("zoneSummary").getAsBoolean() ? s(zone(cu), "name") : s(cu, "ward")).entrySet(),
                        e -> obj("zoneWard", e.getKey(), "totalAdvanceAmount", r2(e.getValue().stream().mapToDouble(cu -> ledger(cu, LocalDate.now()).advance).sum())))));
        routes.put("admin/advanceAmountSummary", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject cu : where("customers", "orgId", s(c.body, "orgId"))) {
                double advance = r2(ledger(cu, LocalDate.now()).advance);
                if (advance > 0) rows.add(obj("fullName", s(cu, "fullName"), "customerNumber", s(cu, "customerNo"), "oldSystemId", s(cu, "oldSystemId"),
                        "zone", s(zone(cu), "name"), "ward", s(cu, "ward"), "advanceAmt", advance));
            }
            return obj("successCode", 1, "message", "OK", "advanceAmountList", rows);
        });
        routes.put("admin/closingStockSummary", c -> obj("successCode", 1, "message", "OK", "closingStockList",
                map(where("stockItems", "orgId", s(c.body, "orgId")), it -> {
                    double qty = stock(it, null, date(s(c.body, "fromDate")), "");
                    return obj("name", s(it, "name"), "code", s(it, "code"), "category", s(it, "category"), "subCategory", s(it, "subCategory"),
                            "closingQty", qty, "rate", d(it, "rate"), "amount", r2(qty * d(it, "rate")));
                })));
        routes.put("admin/stockDetailSummary", c -> obj("successCode", 1, "message", "OK", "outstandingSummaryList",
                map(where("stockItems", "orgId", s(c.body, "orgId")), it -> {
                    LocalDate from = date(s(c.body, "fromDate")), to = date(s(c.body, "toDate"));
                    double opening = stock(it, null, from.minusDays(1), "");
                    return obj("itemName", s(it, "name"), "openingStock", opening, "purchaseBetween", stock(it, from, to, "PURCHASE"),
                            "purchaseReturnBetween", stock(it, from, to, "PURCHASE_RETURN"), "salesBetween", stock(it, from, to, "SALES"),
                            "salesReturnBetween", stock(it, from, to, "SALES_RETURN"), "consumeBetween", stock(it, from, to, "CONSUME"),
                            "available", stock(it, null, to, ""));
                })));
    }

    // ---- records ----

    private List<JsonObject> where(String table, Object... kv) {
        List<JsonObject> rows = new ArrayList<>();
        next:
        for (JsonElement e : db.getAsJsonArray(table)) {
            for (int k = 0; k < kv.length; k += 2) if (!s(e.getAsJsonObject(), (String) kv[k]).equals(String.valueOf(kv[k + 1]))) continue next;
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    private JsonObject one(String table, Object... kv) {
        List<JsonObject> rows = where(table, kv);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private void add(String table, JsonObject row) { db.getAsJsonArray(table).add(row); }

    private JsonObject customer(String id) {
        JsonObject cu = one("customers", "id", id);
        if (cu == null) throw new Fail(404, "Customer " + id + " not found");
        return cu;
    }

    private JsonObject billed(Call c) {
        JsonObject o = one("orgs", "user", c.user);
        return o == null ? null : one("customers", "orgId", s(o, "id"), "customerNo", s(c.body, "customerId"));
    }

    private JsonObject cust(JsonObject row) { return one("customers", "id", s(row, "customerId")); }
    private JsonObject org(JsonObject cu) { return one("orgs", "id", s(cu, "orgId")); }
    private JsonObject zone(JsonObject cu) { return one("zones", "id", s(cu, "zoneId")); }
    private JsonObject status(JsonObject r) { return one("meterStatuses", "id", s(r, "statusId")); }
    private JsonObject mode(JsonObject p) { return one("paymentModes", "code", s(p, "mode")); }
    private static String month(JsonObject r) { return MONTHS.get(i(r, "month") - 1); }
    private static <T> T last(List<T> list) { return list.get(list.size() - 1); }

    /** The customer's readings in month order, with previous/consumed units and the tariff amount. */
    private List<JsonObject> readings(JsonObject cu) {
        List<JsonObject> rs = where("readings", "customerId", s(cu, "id"));
        rs.sort(Comparator.comparingInt(r -> i(r, "year") * 100 + i(r, "month")));
        List<JsonObject> out = new ArrayList<>();
        int prev = i(cu, "initialUnit");
        for (JsonObject r : rs) {
            int units = i(r, "currentUnit") - prev;
            out.add(with(r, "previousUnit", prev, "consumedUnit", units, "tariffAmount", bill(cu, units, i(r, "year") * 100 + i(r, "month"))));
            prev = i(r, "currentUnit");
        }
        return out;
    }

    private List<JsonObject> orgReadings(String org, Predicate<JsonObject> keep) {
        List<JsonObject> rs = new ArrayList<>();
        for (JsonObject cu : where("customers", "orgId", org)) readings(cu).stream().filter(keep).forEach(rs::add);
        rs.sort(Comparator.comparing(r -> s(r, "year") + (100 + i(r, "month")) + s(r, "readingDate")));
        return rs;
    }

    private List<JsonObject> zoneReadings(String zoneId, JsonObject b) {
        JsonObject z = one("zones", "id", zoneId);
        return z == null ? new ArrayList<>() : orgReadings(s(z, "orgId"), r -> s(cust(r), "zoneId").equals(zoneId) && s(r, "year").equals(s(b, "year")) && i(r, "month") == i(b, "month"));
    }

    /** Bill for the units by the customer's tariff legs in force that month, as the "BASIC" calculation type does. */
    private double bill(JsonObject cu, int units, int yearMonth) {
        List<JsonObject> ts = where("tariffs", "orgId", s(cu, "orgId"), "customerTypeId", s(cu, "customerTypeId"), "tapSizeId", s(cu, "tapSizeId"));
        ts.sort(Comparator.comparingInt(t -> i(t, "yearMonth") <= yearMonth ? -i(t, "yearMonth") : i(t, "yearMonth")));
        if (ts.isEmpty()) return 0;
        JsonArray legs = ts.get(0).getAsJsonArray("allTariffDetails");
        JsonObject first = legs.get(0).getAsJsonObject();
        double amount = d(first, "minimumPrice"), partial = units - d(first, "toUnit");
        for (int k = 1; k < legs.size() && partial > 0; k++) {
            JsonObject leg = legs.get(k).getAsJsonObject();
            double range = d(leg, "toUnit") - d(leg, "fromUnit") + 1, take = Math.min(partial, range);
            amount += take * d(leg, "perUnitPrice");
            partial -= take;
        }
        return r2(amount);
    }

    private Ledger ledger(JsonObject cu, LocalDate asOf) {
        Ledger l = new Ledger();
        for (JsonObject r : readings(cu))
            l.charges.add(with(r, "amount", d(r, "tariffAmount"), "type", "Tariff", "unit", i(r, "consumedUnit"), "date", s(r, "readingDate"),
                    "ref", "BILL-" + s(r, "id"), "description", "Water charge " + month(r) + " " + s(r, "year")));
        for (JsonObject e : where("events", "customerId", s(cu, "id"))) l.charges.add(with(e, "type", "Event", "unit", 0, "ref", "EV-" + s(e, "id")));
        for (JsonObject p : where("payments", "customerId", s(cu, "id"))) l.pays.add(with(p, "units", 0, "tariff", 0.0, "event", 0.0));
        l.charges.removeIf(x -> date(s(x, "date")).isAfter(asOf));
        l.pays.removeIf(x -> date(s(x, "date")).isAfter(asOf));
        l.charges.sort(Comparator.comparing(x -> s(x, "date")));
        l.pays.sort(Comparator.comparing(x -> s(x, "date")));
        Iterator<JsonObject> it = l.pays.stream().filter(p -> !p.get("deleted").getAsBoolean()).iterator();
        JsonObject p = null;
        double left = 0;
        for (JsonObject ch : l.charges) {
            double need = d(ch, "amount");
            while (need > 0.005) {
                if (left <= 0.005) {
                    if (!it.hasNext()) break;
                    p = it.next();
                    left = d(p, "amount") + d(p, "discountAmount") + d(p, "specialDiscountAmount");
                }
                double take = Math.min(need, left);
                String k = "Tariff".equals(s(ch, "type")) ? "tariff" : "event";
                p.addProperty(k, r2(d(p, k) + take));
                need -= take;
                left -= take;
            }
            boolean paid = need <= 0.005;
            ch.addProperty("due", paid ? 0 : r2(need));
            ch.addProperty("paid", !paid ? "Not Paid" : p == null ? s(ch, "date") : s(p, "date"));
            if (paid && p != null) p.addProperty("units", i(p, "units") + i(ch, "unit"));
        }
        l.advance = left;
        while (it.hasNext()) {
            p = it.next();
            l.advance += d(p, "amount") + d(p, "discountAmount") + d(p, "specialDiscountAmount");
        }
        l.advance = r2(l.advance);
        return l;
    }

    /** Ledger-annotated payments of the request's organisation that pass the filter. */
    private List<JsonObject> orgPays(Call c, Predicate<JsonObject> keep) {
        List<JsonObject> ps = new ArrayList<>();
        for (JsonObject cu : where("customers", "orgId", s(c.body, "orgId"))) ledger(cu, LocalDate.now()).pays.stream().filter(keep).forEach(ps::add);
        ps.sort(Comparator.comparing(p -> s(p, "date")));
        return ps;
    }

    /** Customers of the organisation in one customer-summary category, with the amount each adds. */
    private Map<JsonObject, Double> customersBy(String action, JsonObject b) {
        Map<JsonObject, Double> m = new LinkedHashMap<>();
        for (JsonObject cu : where("customers", "orgId", s(b, "orgId"))) {
            double amount;
            if ("NEW".equals(action)) {
                if (!in(s(cu, "connectionDate"), b)) continue;
                amount = sum(where("events", "customerId", s(cu, "id")).stream().filter(e -> in(s(e, "date"), b)).collect(Collectors.toList()), "amount");
            } else if ("BILLED".equals(action)) {
                List<JsonObject> rs = readings(cu).stream().filter(r -> in(s(r, "readingDate"), b)).collect(Collectors.toList());
                if (rs.isEmpty()) continue;
                amount = sum(rs, "tariffAmount");
            } else if ("PAID".equals(action)) {
                List<JsonObject> ps = where("payments", "customerId", s(cu, "id"), "deleted", false).stream().filter(p -> in(s(p, "date"), b)).collect(Collectors.toList());
                if (ps.isEmpty()) continue;
                amount = sum(ps, "amount");
            } else {
                LocalDate to = date(s(b, "toDate"));
                Ledger l = ledger(cu, to == null ? LocalDate.now() : to);
                amount = r2(l.due("Tariff") + l.due("Event"));
                if (amount <= 0) continue;
            }
            m.put(cu, amount);
        }
        return m;
    }

    /** Accounts of the organisation of the given types, each with its closing balance: opening plus collections. */
    private List<JsonObject> accounts(Call c, String... types) {
        List<JsonObject> as = new ArrayList<>();
        for (JsonObject a : where("accounts", "orgId", s(c.body, "orgId"))) {
            if (!Arrays.asList(types).contains(s(a, "type"))) continue;
            double in = 0;
            for (JsonObject p : orgPays(c, p -> !p.get("deleted").getAsBoolean() && s(mode(p), "accountId").equals(s(a, "id")))) in += d(p, "amount");
            as.add(with(a, "closingBalance", r2(d(a, "openingBalance") + in)));
        }
        return as;
    }

    /** Quantity of the item moved by the type within [from, to]; type "" gives the balance up to "to". */
    private double stock(JsonObject item, LocalDate from, LocalDate to, String type) {
        List<String> plus = Arrays.asList("PURCHASE", "SALES_RETURN");
        double q = type.isEmpty() ? d(item, "openingQty") : 0;
        for (JsonObject m : where("stockMoves", "itemId", s(item, "id"))) {
            LocalDate day = date(s(m, "date"));
            if ((from != null && day.isBefore(from)) || (to != null && day.isAfter(to))) continue;
            if (type.isEmpty()) q += plus.contains(s(m, "type")) ? d(m, "qty") : -d(m, "qty");
            else if (type.equals(s(m, "type"))) q += d(m, "qty");
        }
        return q;
    }

    private List<JsonObject> staff(String committee, String parent) {
        return map(where("staff", "committeeId", committee, "parentId", parent), st -> with(st, "photoUrl", url("staff/" + s(st, "id") + ".png"),
                "staffs", staff(committee, s(st, "id"))));
    }

    // ---- JSON helpers ----

    private static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    private static double d(JsonObject o, String k) { return s(o, k).isEmpty() ? 0 : Double.parseDouble(s(o, k)); }

    private static int i(JsonObject o, String k) { return (int) Math.round(d(o, k)); }

    private static double r2(double v) { return Math.round(v * 100) / 100.0; }

    private static double sum(Collection<JsonObject> rows, String k) { return r2(rows.stream().mapToDouble(r -> d(r, k)).sum()); }

    private static JsonObject obj(Object... kv) { return with(new JsonObject(), kv); }

    private static JsonObject with(JsonObject base, Object... kv) {
        JsonObject o = base.deepCopy();
        for (int k = 0; k < kv.length; k += 2)
            o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    private static <T, R> List<R> map(Collection<T> rows, Function<T, R> f) { return rows.stream().map(f).collect(Collectors.toList()); }

    private static Map<String, List<JsonObject>> group(List<JsonObject> rows, Function<JsonObject, String> key) {
        return rows.stream().collect(Collectors.groupingBy(key, LinkedHashMap::new, Collectors.toList()));
    }

    /** Dates as the app sends them: y-M-d with or without zero padding. */
    private static LocalDate date(String v) {
        String[] p = v.trim().split("-");
        return v.trim().isEmpty() ? null : LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].trim()));
    }

    private static boolean in(String day, JsonObject b) {
        LocalDate d = date(day), from = date(s(b, "fromDate")), to = date(s(b, "toDate"));
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    private String url(String image) { return baseUrl() + "/images/" + image; }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = readAll(ex.getRequestBody());
            if (path.startsWith("/images/")) {
                out = image(path.substring(8));
                type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
            } else {
                int w = path.indexOf("/webresources/");
                String[] seg = w < 0 ? new String[0] : path.substring(w + 14).split("/");
                Route route = seg.length < 2 ? null : routes.get(seg[0] + "/" + seg[1]);
                if (route == null) throw new Fail(404, "No such resource: " + path);
                Call c = new Call();
                c.args = Arrays.copyOfRange(seg, 2, seg.length);
                c.user = ex.getRequestHeaders().getFirst("User");
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (ct.startsWith("multipart/")) c.parts = multipart(ct, in);
                else if (in.length > 0) c.body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
                out = GSON.toJson(route.answer(c)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = e instanceof Fail ? ((Fail) e).code : e instanceof RuntimeException ? 400 : 500;
            out = GSON.toJson(obj("message", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Parts of a multipart/form-data body by their form name, as raw bytes. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            String value = part.substring(h + 4);
            parts.put(m.group(1), (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** An uploaded picture, or a small two-coloured PNG made for the path. */
    private byte[] image(String key) throws IOException {
        if (images.containsKey(key)) return images.get(key);
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        int colour = key.hashCode();
        for (int x = 0; x < 96; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, (y < 40 ? colour : ~colour) & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
