/*
 * Started service that opens a WebSocket to the configured address, passing the token and user id
 * from the start intent as query parameters, and rebroadcasts recognised messages inside this app.
 * Each onStartCommand drops the current socket and opens a new one, and onDestroy closes it.
 * Incoming text is parsed only for its cmd field, mapped to a MyConstants action and sent with the
 * full text under the "message" extra.
 */
package com.norvebex.wwh.websocket

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.blankj.utilcode.util.LogUtils
import com.norvebex.base.http.Url
import com.norvebex.wwh.constants.MyConstants
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONException
import org.json.JSONObject
import java.net.URI
import java.net.URLEncoder

/**
 * 长连接服务：按启动时带的 token、userId 连上长连接地址，把收到的消息按 cmd 以广播发出
 * （action 见 MyConstants，extra "message" 为原始消息）。
 *
 * 地址取系统属性 wwh.ws.url，未设置时用 Url.WS_REL。
 */
class JWebSocketClientService : Service() {

    private var client: WebSocketClient? = null

    /**
     * Binding returns a plain Binder with no methods; the connection is driven only by start
     * commands.
     */
    override fun onBind(intent: Intent?): IBinder = Binder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        connect(intent?.getStringExtra("token"), intent?.getStringExtra("userId"))
        // The system won't recreate the service after killing it, so a new start with the token is
        // needed to reconnect.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        closeConnect()
        super.onDestroy()
    }

    private fun connect(token: String?, userId: String?) {
        // 重新启动时先断开旧连接，用新的 token 再连
        closeConnect()
        // A base address that already has a query gets & instead of a second ?; a null token or
        // userId is sent as an empty value, URL-encoded as UTF-8.
        val url = System.getProperty(WS_URL_PROPERTY, Url.WS_REL)
        val uri = URI(
            url + (if (url.contains("?")) "&" else "?") +
                    "token=" + URLEncoder.encode(token ?: "", "UTF-8") +
                    "&userId=" + URLEncoder.encode(userId ?: "", "UTF-8")
        )
        val socket = object : WebSocketClient(uri) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                LogUtils.d("长连接已连接")
            }

            override fun onMessage(message: String?) {
                onSocketMessage(message)
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                LogUtils.d("长连接已断开", code, reason)
            }

            override fun onError(ex: Exception?) {
                LogUtils.e("长连接出错", ex)
            }
        }
        client = socket
        // connect() returns at once; the handshake runs on the library's own thread, which also
        // delivers onMessage.
        socket.connect()
    }

    private fun closeConnect() {
        client?.close()
        client = null
    }

    /**
     * 消息为 {"cmd": ..., "data": "..."}，cmd 对应广播 action，其它 cmd 不处理
     */
    private fun onSocketMessage(message: String?) {
        if (message == null) return
        // Malformed JSON is logged and dropped; valid JSON without cmd yields an empty string.
        val cmd = try {
            JSONObject(message).optString("cmd")
        } catch (e: JSONException) {
            LogUtils.e("长连接消息不是 JSON", message)
            return
        }
        val action = when (cmd) {
            MyConstants.giftCmd -> MyConstants.gift
            CMD_ONE_TO_ONE -> MyConstants.oneToOne
            CMD_DETAIL -> MyConstants.detail
            else -> return
        }
        // 只发给本应用
        sendBroadcast(Intent(action).setPackage(packageName).putExtra("message", message))
    }

    companion object {
        private const val WS_URL_PROPERTY = "wwh.ws.url"

        /** 一对一视频邀请 */
        private const val CMD_ONE_TO_ONE = "oneToOne"

        /** 推荐用户卡片 */
        private const val CMD_DETAIL = "detail"
    }
}
