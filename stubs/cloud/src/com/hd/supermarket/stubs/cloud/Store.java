package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * What the stand-in holds in memory: the objects of data.json (merchant, shop, stations, settings)
 * and one table (list of JSON objects) per array of data.json or per resource sent to it.
 */
public final class Store {

    /**
     * The single objects of data.json (merchant, shop, stations, memberSetting, ...).
     */
    final JSONObject single = new JSONObject();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private long seq = 1000;

    static Store load(Path dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        JSONObject data = JSON.parseObject(text, Feature.OrderedField);
        Store s = new Store();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (e.getValue() instanceof JSONArray) {
                List<JSONObject> rows = ((JSONArray) e.getValue()).toJavaList(JSONObject.class);
                s.tables.put(e.getKey(), new ArrayList<>(rows));
            } else {
                s.single.put(e.getKey(), e.getValue());
            }
        }
        return s;
    }

    /**
     * A table, created empty on first use.
     */
    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    JSONObject one(String name) {
        JSONObject o = single.getJSONObject(name);
        if (o == null) {
            o = new JSONObject();
            single.put(name, o);
        }
        return o;
    }

    long nextId() {
        return ++seq;
    }

    JSONObject get(String table, String key, Object value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : table(table)) {
            if (same(o.get(key), value)) {
                return o;
            }
        }
        return null;
    }

    List<JSONObject> where(String table, Predicate<JSONObject> test) {
        return table(table).stream().filter(test).collect(Collectors.toList());
    }

    /**
     * Adds the row, giving it a new id under idKey when it has none.
     */
    JSONObject add(String table, String idKey, JSONObject row) {
        if (idKey != null && (row.get(idKey) == null || num(row, idKey).signum() <= 0)) {
            row.put(idKey, nextId());
        }
        table(table).add(row);
        return row;
    }

    /**
     * Replaces the row whose key fields equal those of the given row, or adds it.
     */
    JSONObject upsert(String table, JSONObject row, String... keys) {
        List<JSONObject> rows = table(table);
        for (int i = 0; i < rows.size(); i++) {
            JSONObject old = rows.get(i);
            boolean match = true;
            for (String k : keys) {
                match &= same(old.get(k), row.get(k));
            }
            if (match) {
                rows.set(i, row);
                return row;
            }
        }
        rows.add(row);
        return row;
    }

    boolean remove(String table, String key, Object value) {
        return table(table).removeIf(o -> same(o.get(key), value));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Equal as numbers when both are numbers, else as text.
     */
    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        String x = String.valueOf(a);
        String y = String.valueOf(b);
        if (x.equals(y)) {
            return true;
        }
        try {
            return new BigDecimal(x.trim()).compareTo(new BigDecimal(y.trim())) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The rows whose fields equal the given request values; keys the request leaves out, or the
     * row does not have, do not filter.
     */
    static List<JSONObject> filter(List<JSONObject> rows, CloudServer.Req req, String... keys) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            boolean match = true;
            for (String k : keys) {
                String v = req.p(k);
                if (v != null && row.containsKey(k) && !same(row.get(k), v)) {
                    match = false;
                }
            }
            if (match) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * True when the text contains the word, ignoring case; an empty word matches.
     */
    static boolean like(Object text, String word) {
        return word == null || word.isEmpty() || (text != null && String.valueOf(text).toLowerCase().contains(word.toLowerCase()));
    }

    /**
     * Rows from the offset on, at most size of them.
     */
    static <T> List<T> slice(List<T> rows, int offset, int size) {
        int from = Math.max(0, Math.min(offset, rows.size()));
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        return new ArrayList<>(rows.subList(from, to));
    }

    /**
     * The given 1-based page (0 counts as the first).
     */
    static <T> List<T> page(List<T> rows, int page, int size) {
        return size <= 0 ? new ArrayList<>(rows) : slice(rows, (Math.max(page, 1) - 1) * size, size);
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows, String idKey) {
        List<JSONObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparing((JSONObject o) -> num(o, idKey)).reversed());
        return out;
    }

    static BigDecimal num(JSONObject o, String key) {
        Object v = o == null ? null : o.get(key);
        if (v == null) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static JSONObject copy(JSONObject o) {
        return o == null ? null : JSON.parseObject(o.toJSONString(), Feature.OrderedField);
    }

    /**
     * The value as the program's StringBuffer.append would write it ("null" when absent).
     */
    static String text(JSONObject o, String key) {
        Object v = o.get(key);
        return v == null ? "null" : String.valueOf(v);
    }

    static long ms() {
        return System.currentTimeMillis();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * A date value (epoch ms or text) as "yyyy-MM-dd HH:mm:ss" for comparing time ranges.
     */
    static String time(Object v) {
        if (v == null) {
            return "";
        }
        String s = String.valueOf(v);
        if (s.matches("\\d{10,}")) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(s)));
        }
        return s;
    }

    /**
     * Whether the time lies between begin and end (either may be empty); a bare end date counts
     * to the end of that day.
     */
    static boolean between(Object value, String begin, String end) {
        String t = time(value);
        if (begin != null && !begin.isEmpty() && t.compareTo(begin) < 0) {
            return false;
        }
        if (end != null && !end.isEmpty()) {
            String e = end.length() == 10 ? end + " 23:59:59" : end;
            return t.compareTo(e) <= 0;
        }
        return true;
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
