/*
 * Reports the progress of an application to a remote service over HTTP, and logs into a second
 * service. Each of the six status methods stamps the current time and builds a JSON body holding a
 * status code, a result text and the application number. It passes that body to doPost and returns
 * it when the post got status 200. doPost is the single transport: it opens a new client per call,
 * sends the string as a UTF-8 JSON entity, and closes the response and the client on every path.
 * The parameterless getLoginUserData posts a constant body and parses the reply as JSON, and no
 * state is shared between calls.
 */
package com.af.plugin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Each status method builds a fixed-shape JSON body, posts it synchronously, prints any exception,
 * and returns the body it sent, or null when it was not delivered.
 */
public class newApplyUtils {
    /** 
     * 申请信息受理，点击通过。 
     *   ywzt  业务状态：1：已受理  2：初审合格  3：初审不合格 4：验收合格  5：验收不合格 
     *   cljg  处理结果：汉字字符
     *   clsj  处理时间：yyyy-MM-dd HH:mm:ss 
     *   ywbh  业务编号 
     * @return 发送的参数，请求异常或状态码不是200时返回null
     */  
    public static JSONObject getLoginUserData(String apply_num){ 
         
        // The base address is read from the eztrq.url system property on every call, so it can be
        // changed at runtime; when the property is unset, a built-in default host is used.
        String url = System.getProperty("eztrq.url", "http://192.168.0.222:8080") + "/eztrq/trq/sqxx"; 
         
         
      //定义时间格式  
        SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        // A new SimpleDateFormat is made per call because instances are not thread-safe; it
        // formats in the JVM default time zone, giving strings such as 2024-01-05 09:30:00.
        String format = sdf2.format(new Date());   
         
        // The status is fixed at 1 and the result text at 已受理 here; only the application number
        // and the timestamp vary.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ywzt", "1");
        jsonObject.put("clsj",format);
        jsonObject.put("cljg","已受理");
        jsonObject.put("ywbh",apply_num);
          
        // The initial empty string is overwritten by doPost. That call either returns the body,
        // returns null on a non-200 status, or throws.
        String result=""; 
        try { 
            //调用doPost()方法  
            result = newApplyUtils.doPost(url,jsonObject.toJSONString());  
        } catch (Exception e) { 
            e.printStackTrace(); 
            // Any failure in the post, including connection errors, ends here with null. The
            // caller cannot tell a transport error from a non-200 reply.
            return null;
        }  
         
        try {  
            //转换返回结果的编码  
            if (result != null) {
                // Re-reading the reply's GBK bytes as UTF-8 yields another non-null string. The
                // null check that decides the return value therefore depends only on what doPost
                // gave back.
                result = new String(result.getBytes("gbk"), "utf-8");  
            }
        }catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        }  
        // Returns the request body that was built, not the server reply, or null when the post
        // threw or got a non-200 status.
        return result == null ? null : jsonObject; 
    }
    
    /** 
     * 初审，踏勘测量，表示初审过了
     *   ywzt:2(初审合格)   3(初审不合格)
     *   clsj:yyyy-MM-dd HH:mm:ss  
     *   cljg: 汉字字符
     *   ywbh: 业务编号 
     * @return 发送的参数，请求异常或状态码不是200时返回null
     */  
    public static JSONObject checkSetOther(String apply_num,String f_checksurp_remark,String f_survey_remarks){ 
         
        // This is the same endpoint that dbdeal3 posts to, with the status chosen from the check
        // result.
        String url = System.getProperty("eztrq.url", "http://192.168.0.222:8080") + "/eztrq/trq/tkbl";  
         
         
      //定义时间格式  
        SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String format = sdf2.format(new Date());   
         
        JSONObject jsonObject = new JSONObject();
        // Only the exact string 合格 gives status 2; any other value, including null, gives 3.
        if("合格".equals(f_checksurp_remark)){
            jsonObject.put("ywzt", "2");
        }else{
            jsonObject.put("ywzt", "3");
        } 
        jsonObject.put("clsj",format);
        // A null remark is stored as an empty string, so the cljg key is always present in the
        // body sent.
        if(f_survey_remarks==null||"".equals(f_survey_remarks)){
            f_survey_remarks="";
        }
        jsonObject.put("cljg",f_survey_remarks);
        jsonObject.put("ywbh",apply_num);
          
        String result=""; 
        try { 
            //调用doPost()方法  
            result = newApplyUtils.doPost(url,jsonObject.toJSONString());  
        } catch (Exception e) { 
            e.printStackTrace(); 
            return null;
        }  
         
        try {  
            //转换返回结果的编码  
            if (result != null) {
                result = new String(result.getBytes("gbk"), "utf-8");  
            }
        }catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        }  
        return result == null ? null : jsonObject; 
    }
    
    /** 
     * 验收，表示验收通过
     *   ywzt: 4(验收合格)
     *   clsj:yyyy-MM-dd HH:mm:ss  
     *   cljg: 汉字字符
     *   ywbh: 业务编号 
     * @return 发送的参数，请求异常或状态码不是200时返回null
     */  
    public static JSONObject checkSurOther(String apply_num){ 
         
        // This endpoint is shared with dbdeal2. This method always reports status 4, while dbdeal2
        // can also send 5.
        String url = System.getProperty("eztrq.url", "http://192.168.0.222:8080") + "/eztrq/trq/ystq";  
         
         
      //定义时间格式  
        SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String format = sdf2.format(new Date());   
         
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ywzt", "4");
        jsonObject.put("clsj",format);
        jsonObject.put("cljg","验收通过");
        jsonObject.put("ywbh",apply_num);
          
        String result=""; 
        try { 
            //调用doPost()方法  
            result = newApplyUtils.doPost(url,jsonObject.toJSONString());  
        } catch (Exception e) { 
            e.printStackTrace(); 
            return null;
        }  
         
        try {  
            //转换返回结果的编码  
            if (result != null) {
                result = new String(result.getBytes("gbk"), "utf-8");  
            }
        }catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        }  
        return result == null ? null : jsonObject; 
    }
    /** 
     * 督办结果，表示某个流程节点已经结束
     *   ywzt: 2
     *   dblx: 1:勘踏过程    其他:验收过程
     *   dbjg: 已结束的环节与流程节点
     *   dbclsj: yyyy-MM-dd HH:mm:ss
     *   ywbh: 业务编号
     * @return 发送的参数，请求异常或状态码不是200时返回null
     */  
    public static JSONObject dbdeal(String apply_num,String defname,String dbtype){ 
         
        // This method sends dbjg and dbclsj instead of cljg and clsj, so its body has a different
        // key set from the other status methods.
        String url = System.getProperty("eztrq.url", "http://192.168.0.222:8080") + "/eztrq/trq/dbjg";  
         
         
      //定义时间格式  
        SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String format = sdf2.format(new Date());   
         
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ywzt", "2");
        jsonObject.put("dblx",dbtype);
        // dbtype must be non-null here. For dbtype 1 and defname X, dbjg becomes
        // ",勘踏已经结束,流程节点X已经结束". Any other dbtype uses the 验收 wording.
        if(dbtype.equals("1")){
            jsonObject.put("dbjg", ","+"勘踏已经结束"+","+"流程节点"+defname+"已经结束");
        }else{
            jsonObject.put("dbjg", ","+"验收已经结束"+","+"流程节点"+defname+"已经结束"); 
        }
        
        // The raw dbtype string is sent unchanged as dblx, even when it is neither 1 nor the value
        // the else branch covers.
        jsonObject.put("dbclsj",format);
        jsonObject.put("ywbh",apply_num);
          
        String result=""; 
        try { 
            //调用doPost()方法  
            result = newApplyUtils.doPost(url,jsonObject.toJSONString());  
        } catch (Exception e) { 
            e.printStackTrace(); 
            return null;
        }  
         
        try {  
            //转换返回结果的编码  
            if (result != null) {
                result = new String(result.getBytes("gbk"), "utf-8");  
            }
        }catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        }  
        return result == null ? null : jsonObject; 
    }
    
    
    /** 
     * 验收结果
     *   ywzt: 4（验收合格）   5（验收不合格）
     *   cljg: 处理结果
     *   clsj: yyyy-MM-dd HH:mm:ss
     *   ywbh: 业务编号
     * @return 发送的参数，请求异常或状态码不是200时返回null
     */  
    public static JSONObject dbdeal2(String apply_num,String okIs,String jobContext){ 
         
        String url = System.getProperty("eztrq.url", "http://192.168.0.222:8080") + "/eztrq/trq/ystq";  
         
         
      //定义时间格式  
        SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String format = sdf2.format(new Date());   
         
        JSONObject jsonObject = new JSONObject();
        // As in checkSetOther, only an exact 合格 maps to the passing status 4; everything else,
        // null included, maps to 5.
        if("合格".equals(okIs)){
            jsonObject.put("ywzt", "4");
        }else{
            jsonObject.put("ywzt", "5");
        } 
        // jobContext is put as given. Fastjson keeps null-valued keys in the map, but omits them
        // when the body is serialised by default.
        jsonObject.put("cljg",jobContext);
        jsonObject.put("clsj",format);
        jsonObject.put("ywbh",apply_num);
          
        String result=""; 
        try { 
            //调用doPost()方法  
            result = newApplyUtils.doPost(url,jsonObject.toJSONString());  
        } catch (Exception e) { 
            e.printStackTrace(); 
            return null;
        }  
         
        try {  
            //转换返回结果的编码  
            if (result != null) {
                result = new String(result.getBytes("gbk"), "utf-8");  
            }
        }catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        }  
        return result == null ? null : jsonObject; 
    }
    /** 
     * 勘踏完成，okIs 与 dbtype 不参与请求
     *   ywzt: 2
     *   cljg: 勘踏完成
     *   clsj: yyyy-MM-dd HH:mm:ss
     *   ywbh: 业务编号
     * @return 发送的参数，请求异常或状态码不是200时返回null
     */  
    public static JSONObject dbdeal3(String apply_num,String okIs,String dbtype){ 
         
        // This uses the same endpoint as checkSetOther, but the status is fixed at 2 regardless of
        // the okIs and dbtype arguments.
        String url = System.getProperty("eztrq.url", "http://192.168.0.222:8080") + "/eztrq/trq/tkbl";  
         
         
      //定义时间格式  
        SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String format = sdf2.format(new Date());   
         
        JSONObject jsonObject = new JSONObject();
            jsonObject.put("ywzt", "2");
            jsonObject.put("cljg","勘踏完成");
        jsonObject.put("clsj",format);
        jsonObject.put("ywbh",apply_num);
          
        String result=""; 
        try { 
            //调用doPost()方法  
            result = newApplyUtils.doPost(url,jsonObject.toJSONString());  
        } catch (Exception e) { 
            e.printStackTrace(); 
            return null;
        }  
         
        try {  
            //转换返回结果的编码  
            if (result != null) {
                result = new String(result.getBytes("gbk"), "utf-8");  
            }
        }catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        }  
        return result == null ? null : jsonObject; 
    }
    
     
     
    /** 
     * 登录客服系统，返回登录结果 
     *   
     * @return 登录接口返回的数据
     */  
    public static org.json.JSONObject getLoginUserData(){ 
         
        // The kf.url system property picks the host, with a built-in default. The percent-encoded
        // path segment is sent as written.
        String url = System.getProperty("kf.url", "http://192.168.1.18:7005") + "/rs/user/userLogin/%E5%AE%A2%E6%9C%8D%E7%B3%BB%E7%BB%9F"; 
        // This opaque constant is posted exactly as written, under the JSON content type that
        // doPost sets.
        String param="P44/Nc5hqnUbzq6W+6JiPvHyQGVcEe1OWfIlABTFJhgRGCHOOgnJ2TU6+9tAUhLY5JKSArI4r9ZxYNVgSckJdjb9H+hn+QQG0x2a9RdtMTV1xR1WMPVeLJMqd+HLtMZiE1FGCv8HSUzm+rN6PU3CEUkGkYVJKjlaeaOl2ua7KUE=";
          
        // Unlike the status methods, an exception here is only printed and execution continues,
        // leaving result as the empty string.
        String result=""; 
        try { 
            //调用doPost()方法  
            result = newApplyUtils.doPost(url,param);  
        } catch (Exception e) { 
            e.printStackTrace(); 
        }  
         
        // If the post throws, result is still empty, and a non-200 reply makes it null. Neither is
        // valid JSON, so this constructor throws to the caller, unlike the status methods above,
        // which return null.
        return new org.json.JSONObject(result);
    } 
      
    /**  
     * 使用HttpClient工具包请求http  
     * @param url 地址 
     * @param params json格式的字符串  
     * @return 响应内容，状态码不是200时返回null 
     */  
    public static String doPost(String url, String params) throws Exception { 
        //创建一个httpclient对象  
        CloseableHttpClient httpclient = HttpClients.createDefault(); 
        //创建一个post对象  
        HttpPost httpPost = new HttpPost(url); 
        //设置请求头并包装成一个Entity对象  
        httpPost.setHeader("Accept", "application/json"); 
        // Both headers are fixed, so every caller's string is labelled as JSON whether or not it
        // is JSON.
        httpPost.setHeader("Content-Type", "application/json"); 
        String charSet = "UTF-8"; 
        // The body is encoded as UTF-8 regardless of the platform default, which keeps the Chinese
        // values in the status bodies intact.
        StringEntity entity = new StringEntity(params, charSet); 
        httpPost.setEntity(entity); 
        CloseableHttpResponse response = null; 
         
        try { 
             
            //执行请求操作，并拿到结果（同步阻塞）  
            response = httpclient.execute(httpPost); 
            //获取结果实体  
             
            StatusLine status = response.getStatusLine(); 
            int state = status.getStatusCode(); 
            // Only exactly 200 counts as success. Other 2xx codes such as 201 or 204 fall through
            // to the null return.
            if (state == HttpStatus.SC_OK) { 
                HttpEntity responseEntity = response.getEntity(); 
                // The entity is read fully before the finally block closes the response.
                // EntityUtils uses the charset from the response's Content-Type, and falls back to
                // the library default when none is given.
                return EntityUtils.toString(responseEntity); 
            } 
             
        } finally { 
            // response stays null when execute throws, so it is closed only if a reply arrived. A
            // close failure is printed, not rethrown, so it cannot hide the original exception.
            if (response != null) { 
                try { 
                    response.close(); 
                } catch (IOException e) { 
                    e.printStackTrace(); 
                } 
            } 
            // A new client is created for every call, so it is closed here on every path to
            // release its connections.
            try { 
                httpclient.close(); 
            } catch (IOException e) { 
                e.printStackTrace(); 
            } 
        } 
         
        // This is reached only for a non-200 status. Every status method treats this null as
        // failure and returns null itself.
        return null; 
    } 
    
}
