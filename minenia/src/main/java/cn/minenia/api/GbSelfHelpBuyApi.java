/*
 * Lets a player buy emeralds or pixel coins through a remote pay API. selfHelpMenu shows a form,
 * checks the entered quantity and runs selfHelpPay on an async task. selfHelpPay calls
 * getMcrmbBean, which signs the arguments with getMd5, builds the GET query, fetches the body with
 * getMcrmbJson and parses it into a SelfBuyBean. The response code then decides whether
 * GbPlayerDataApi credits the player or a failure message is sent.
 */
package cn.minenia.api;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.minenia.MineNiaMain;
import cn.minenia.entity.bean.SelfBuyBean;
import cn.minenia.utils.NewMyForm;
import cn.nukkit.Player;
import cn.nukkit.form.element.ElementDropdown;
import cn.nukkit.form.element.ElementInput;
import cn.nukkit.form.element.ElementLabel;
import cn.nukkit.scheduler.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.stream.Collectors;

public class GbSelfHelpBuyApi implements GbApi {

    /**
     * Returns the whole response body with line breaks removed. Returns null on any non-200 status
     * or any exception, so callers treat null as a failed request. Only the 5-second read timeout
     * is set; the connect timeout is left at its default.
     */
    private static String getMcrmbJson(String mcrmbApiUrl) {
        try {
            URL url = new URL(mcrmbApiUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.connect();

            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // 请求失败
                return null;
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            return response.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, or null if the digest
     * cannot be computed.
     */
    private static String getMd5(String plainText) {
        String md5Str = null;
        try {
            StringBuilder buf = new StringBuilder();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte[] digest = md.digest();
            // Each byte widens to a signed int, so adding 256 maps for example -1 to 255. Values
            // below 16 get a leading zero so every byte yields exactly two hex digits: 10 becomes
            // "0a".
            for (int i : digest) {
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            md5Str = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * The sign is the MD5 of sid, then every arg value joined in list order with no separator,
     * then key. With sid "s", values "a" and "5" and key "k", the hashed text is "sa5k", so
     * argument order changes the sign. Returns null when the request fails.
     */
    public static SelfBuyBean getMcrmbBean(String apiName, String sid, String key, LinkedList<GetVar> args) {
        String originArgs = String.join("", args.stream().map(getVar -> getVar.value).collect(Collectors.toCollection(LinkedList::new)));
        String md5 = getMd5(sid + originArgs + key);
        String collect = args.stream().map(GetVar::toString).collect(Collectors.joining("&"));
        // Gives base URL plus apiName, then sign, sid and each key=value pair joined by "&".
        String getUrl = StrUtil.format("{}{}?sign={}&sid={}&{}", MineNiaMain.config.getString("selfhelp_api_url", "http://api.mcrmb.com/Api/"), apiName, md5, sid, collect);
        System.out.println("getUrl = " + getUrl);
        String mcrmbJson = getMcrmbJson(getUrl);
        if (mcrmbJson == null) return null;
        System.out.println("json = " + mcrmbJson);
        return new Gson().fromJson(mcrmbJson, SelfBuyBean.class);
    }

    public static void selfHelpMenu(Player player) {
        NewMyForm.sendCustomUI(
                "自助购买绿宝石/像素币",
                CollUtil.newArrayList(
                        new ElementLabel("绿宝石购买比例 1:10\n像素币购买比例 1:1000\n自助购买平台: http://pay.example"),
                        new ElementInput("输入购买数量"),
                        new ElementDropdown("购买类型", CollUtil.newArrayList("绿宝石", "像素币"))
                ),
                new NewMyForm(player) {
                    @Override
                    public void call() {
                        // Index 1 is the input and index 2 the dropdown, matching the element
                        // order given to sendCustomUI.
                        int buyCount = 0;
                        try {
                            buyCount = Integer.parseInt(getElementData(1));
                        } catch (NumberFormatException e) {
                            MAIN.sendMsg(player, "&c请输入金额");
                            return;
                        }
                        if (buyCount < 1) {
                            MAIN.sendMsg(player, "&c购买数量需要大于0");
                            return;
                        }

                        // Any dropdown answer other than the emerald label counts as a pixel-coin
                        // purchase.
                        boolean isPoint = "绿宝石".equalsIgnoreCase(getElementData(2));
                        MAIN.sendMsg(player, "&a正在购买中... 请稍后");
                        // The anonymous task needs an effectively final copy because buyCount is
                        // reassigned above.
                        int finalBuyCount = buyCount;
                        // The HTTP request runs off the main thread so the form callback returns
                        // at once.
                        SERVER.getScheduler().scheduleAsyncTask(new AsyncTask() {
                            @Override
                            public void onRun() {
                                selfHelpPay(player, finalBuyCount, isPoint);
                            }
                        });
                    }

                    @Override
                    public void wasClose() {
                    }
                }
        );
    }


    /**
     * Charges buyCount as the money amount and credits the player at fixed rates on success.
     */
    public static void selfHelpPay(Player player, Integer buyCount, boolean isPoint) {
        SelfBuyBean mcrmbBean = getMcrmbBean("Pay", "YOUR_MCRMB_SID", "YOUR_MCRMB_KEY", CollUtil.newLinkedList(
                new GetVar("wname", player.getName()),
                new GetVar("use", URLEncoder.encode("自助购买绿宝石/像素币", StandardCharsets.UTF_8)),
                new GetVar("money", buyCount.toString())
        ));

        if (mcrmbBean == null) {
            MAIN.sendMsg(player, "&c啊哦！貌似出错了！请稍后再试或反馈管理员");
            return;
        }

        // Codes without a case send the player nothing.
        switch (mcrmbBean.getCode()) {
            case "101":
                // 购买成功
                if (isPoint) {
                    // Emeralds are credited at 10 per unit, so 3 gives 30. Pixel coins below are
                    // credited at 1000 per unit, so 3 gives 3000.
                    int abs = Math.abs(buyCount * 10);
                    GbPlayerDataApi.addEmerald(player.getName(), abs, true);
                    MAIN.sendMsg(player, "&a购买成功！你获得&l{}&r&a绿宝石", abs);
                } else {
                    int abs = Math.abs(buyCount * 1000);
                    GbPlayerDataApi.add(player.getName(), "money", abs);
                    MAIN.sendMsg(player, "&a购买成功！你获得&l{}&r&a像素币", abs);
                }
                break;
            case "102":
                // 用户余额不足
                SelfBuyBean.DataDTO dataDTO = mcrmbBean.getData().get(0);
                MAIN.sendMsg(player, "&c购买失败！你的余额: {}\n自助充值: pay.example", dataDTO.getMoney());
                break;
            case "103":
            case "444":
                MAIN.sendMsg(player, "&c想要购买服务器绿宝石？\n请到自助充值平台: pay.example");
                break;
            case "105":
                // 价格错误
                MAIN.sendMsg(player, "&c啊哦！提交的金额不正确，请重试");
                break;
        }
    }

    public record GetVar(String key, String value) {


        @Override
        public String toString() {
            // Only spaces become %20; every other character is sent as given.
            return key + "=" + value.replaceAll(" ", "%20");
        }
    }

}
