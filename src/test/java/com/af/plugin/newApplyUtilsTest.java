/*
 * Exercises newApplyUtils against that server over real HTTP. startServer points eztrq.url and
 * kf.url at it once, and answerOk resets it to status 200 with nothing recorded before every test.
 * Each status report is expected to return the very JSON object it posted, which arrived checks
 * against the parsed recorded body. Failures are forced by setting status to 500 or by pointing
 * eztrq.url at a closed port, where the reports must return null.
 */
package com.af.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each call against a server of the test's own on 127.0.0.1, which records the path and the
 * UTF-8 body of the last request and answers with the status that the test sets.
 */
public class newApplyUtilsTest {
    /**
     * Sent only on a 200 answer; other statuses get headers and no body.
     */
    private static final String REPLY = "{\"code\":\"0\",\"user\":\"admin\"}";
    /**
     * String.matches must fit the whole value, so clsj and dbclsj have to be exactly a zero-padded
     * date and time with one space between.
     */
    private static final String TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
    private static HttpServer server;
    private static String base;
    /**
     * Written by the server's handler thread and read by the test thread, hence volatile; path and
     * body hold only the latest request.
     */
    private static volatile int status;
    private static volatile String path;
    private static volatile String body;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which base then reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // The \A delimiter makes next return the whole stream as one token; an empty body
                // has no token, hence the hasNext check.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                body = scanner.hasNext() ? scanner.next() : "";
            }
            // getPath gives the decoded path, so the login test can compare against Chinese
            // characters directly.
            path = exchange.getRequestURI().getPath();
            byte[] reply = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // A length of -1 sends no body, so for any non-200 status the stream is closed without
            // writing.
            exchange.sendResponseHeaders(status, status == 200 ? reply.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200) {
                    out.write(reply);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both URLs name this server; endpointDown swaps eztrq.url for a while and puts it back.
        System.setProperty("eztrq.url", base);
        System.setProperty("kf.url", base);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void answerOk() {
        // A call that never reaches the server leaves path and body null, so arrived fails on it.
        status = 200;
        path = null;
        body = null;
    }

    /** Asserts that the call posted to the path and that what arrived is the body it returned. */
    private static JSONObject arrived(String expectedPath, JSONObject returned) {
        assertEquals(expectedPath, path);
        // Comparing parsed JSONObjects ignores key order and spacing.
        JSONObject sent = JSON.parseObject(body);
        assertEquals(returned, sent);
        return sent;
    }

    @Test
    public void acceptReportsApplication() {
        // The one-argument overload is the acceptance report, unlike the no-argument sign-in call.
        JSONObject sent = arrived("/eztrq/trq/sqxx", newApplyUtils.getLoginUserData("A2026001"));
        assertEquals("1", sent.getString("ywzt"));
        assertEquals("已受理", sent.getString("cljg"));
        assertEquals("A2026001", sent.getString("ywbh"));
        assertTrue(sent.getString("clsj").matches(TIME));
    }

    @Test
    public void checkSetOtherReportsPass() {
        JSONObject sent = arrived("/eztrq/trq/tkbl", newApplyUtils.checkSetOther("A2026001", "合格", "现场勘踏完成"));
        assertEquals("2", sent.getString("ywzt"));
        assertEquals("现场勘踏完成", sent.getString("cljg"));
        assertEquals("A2026001", sent.getString("ywbh"));
    }

    @Test
    public void checkSurOtherReportsAcceptance() {
        JSONObject sent = arrived("/eztrq/trq/ystq", newApplyUtils.checkSurOther("A2026001"));
        assertEquals("4", sent.getString("ywzt"));
        assertEquals("验收通过", sent.getString("cljg"));
    }

    @Test
    public void dbdealReportsSurveyNodeEnded() {
        JSONObject sent = arrived("/eztrq/trq/dbjg", newApplyUtils.dbdeal("A2026001", "勘踏", "1"));
        assertEquals("2", sent.getString("ywzt"));
        assertEquals("1", sent.getString("dblx"));
        // The node name 勘踏 appears twice in a fixed sentence after a leading comma, and the type 1
        // passes through as dblx.
        assertEquals(",勘踏已经结束,流程节点勘踏已经结束", sent.getString("dbjg"));
        assertTrue(sent.getString("dbclsj").matches(TIME));
    }

    @Test
    public void dbdeal2ReportsAcceptancePass() {
        JSONObject sent = arrived("/eztrq/trq/ystq", newApplyUtils.dbdeal2("A2026001", "合格", "验收合格"));
        assertEquals("4", sent.getString("ywzt"));
        assertEquals("验收合格", sent.getString("cljg"));
    }

    @Test
    public void dbdeal3ReportsSurveyDone() {
        JSONObject sent = arrived("/eztrq/trq/tkbl", newApplyUtils.dbdeal3("A2026001", "合格", "1"));
        assertEquals("2", sent.getString("ywzt"));
        // cljg is fixed text here rather than the third argument.
        assertEquals("勘踏完成", sent.getString("cljg"));
    }

    @Test
    public void loginPostsCredentialAndReturnsReply() {
        org.json.JSONObject reply = newApplyUtils.getLoginUserData();
        assertEquals("/rs/user/userLogin/客服系统", path);
        // The body must equal this fixed string exactly, so any change to what the sign-in call
        // sends breaks the test.
        assertEquals("P44/Nc5hqnUbzq6W+6JiPvHyQGVcEe1OWfIlABTFJhgRGCHOOgnJ2TU6+9tAUhLY5JKSArI4r9ZxYNVgSckJdjb9H+hn+QQG0x2a9RdtMTV1xR1WMPVeLJMqd+HLtMZiE1FGCv8HSUzm+rN6PU3CEUkGkYVJKjlaeaOl2ua7KUE=", body);
        // These fields come from REPLY, so the parsed answer is handed back as an org.json object.
        assertEquals("0", reply.getString("code"));
        assertEquals("admin", reply.getString("user"));
    }

    @Test
    public void doPostReturnsReplyOn200() throws Exception {
        assertEquals(REPLY, newApplyUtils.doPost(base + "/any", "{\"a\":1}"));
        assertEquals("{\"a\":1}", body);
    }

    @Test
    public void otherValuesTakeTheOtherBranch() {
        JSONObject sent = arrived("/eztrq/trq/tkbl", newApplyUtils.checkSetOther("A2026001", "不合格", "管道不通"));
        assertEquals("3", sent.getString("ywzt"));
        // A null remark still arrives as cljg with an empty value rather than as a missing key.
        sent = arrived("/eztrq/trq/tkbl", newApplyUtils.checkSetOther("A2026001", "合格", null));
        assertTrue(sent.containsKey("cljg"));
        assertEquals("", sent.getString("cljg"));
        sent = arrived("/eztrq/trq/dbjg", newApplyUtils.dbdeal("A2026001", "验收", "2"));
        assertEquals(",验收已经结束,流程节点验收已经结束", sent.getString("dbjg"));
        sent = arrived("/eztrq/trq/ystq", newApplyUtils.dbdeal2("A2026001", "不合格", "阀门漏气"));
        assertEquals("5", sent.getString("ywzt"));
    }

    /** Asserts that every status call returns null, as none of them is delivered. */
    private static void noneDelivered() {
        // Each call must return null rather than throw; an exception fails the test just as a
        // non-null result does.
        assertNull(newApplyUtils.getLoginUserData("A2026001"));
        assertNull(newApplyUtils.checkSetOther("A2026001", "合格", "现场勘踏完成"));
        assertNull(newApplyUtils.checkSurOther("A2026001"));
        assertNull(newApplyUtils.dbdeal("A2026001", "勘踏", "1"));
        assertNull(newApplyUtils.dbdeal2("A2026001", "合格", "验收合格"));
        assertNull(newApplyUtils.dbdeal3("A2026001", "合格", "1"));
    }

    @Test
    public void nonOkAnswer() throws Exception {
        status = 500;
        // doPost gives null for a non-200 answer instead of the reply text.
        assertNull(newApplyUtils.doPost(base + "/any", "{}"));
        noneDelivered();
        // The last request is the dbdeal3 report on tkbl, so the reports still reach the server
        // and return null only because of the 500.
        assertEquals("/eztrq/trq/tkbl", path);
        // The sign-in call throws instead of returning null.
        assertThrows(RuntimeException.class, () -> newApplyUtils.getLoginUserData());
    }

    @Test
    public void endpointDown() throws Exception {
        int closedPort;
        // Binding port 0 and closing at once leaves a loopback port with no listener, so
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("eztrq.url", "http://127.0.0.1:" + closedPort);
        try {
            noneDelivered();
        } finally {
            // Restored in finally so a failed assertion does not leave later tests pointing at the
            // closed port.
            System.setProperty("eztrq.url", base);
        }
    }
}
