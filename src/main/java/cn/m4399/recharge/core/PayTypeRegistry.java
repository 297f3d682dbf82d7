/*
 * Builds a static table from id to PayTypeInfo using the pay-config JSON, then adds display text
 * to those entries from a bundled raw XML resource. load must run parseTypes before parseXml,
 * because the XML pass attaches its values to entries already registered by id. getPayType and
 * findPayType read the shared table from anywhere, so a registry must have been constructed or
 * loaded first. Constructing a registry clears the table.
 */
package cn.m4399.recharge.core;

import android.util.SparseArray;
import android.util.Xml;

import cn.m4399.recharge.model.ChannelConfig;
import cn.m4399.recharge.model.PayTypeInfo;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PayTypeRegistry {
    private static SparseArray<PayTypeInfo> payTypes;
    
    public PayTypeRegistry() {
        payTypes = new SparseArray<PayTypeInfo>();
    }
    
    public void load(JSONObject json) {
        if (payTypes == null) {
            payTypes = new SparseArray<PayTypeInfo>();
        }
        // 解析 json
        parseTypes(json);
        
        // 解析 xml
        parseXml();
    }
    
    private void parseTypes(JSONObject json) {
        for (Iterator<String> iter = json.keys(); iter.hasNext();) {
            String id = iter.next();

            // A non-numeric key maps to -1 here rather than throwing as it does in PayChannelList.
            int payType = StringUtils.str2Int(id, -1);
            JSONObject payTypeCfg = json.optJSONObject(id);

            // 过滤掉屏蔽的（当前短代类型除外）和 71 支付
            if (PayTypeConstants.blockedPayTypes.contains(payType)
                    && payType != SystemUtils.getSMSType(SdkEnvironment.getAppContext())
                    || payType == 71) {
                continue;
            }
            
            // 包装为独立的支付类型
            payTypes.put(payType, new PayTypeInfo(id, new ChannelConfig(payTypeCfg)));
        }
    }

    /**
     * Reads the raw resource m4399_rec_paytype as UTF-8 XML. An exception inside the event loop
     * stops the pass at that point and keeps whatever fields were already set. The stream is
     * closed in every case.
     */
    private void parseXml() {
        InputStream inputStream = SdkEnvironment.getAppContext().getResources()
                .openRawResource(getXmlResId());
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(inputStream, "UTF-8");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        int eventType = 0;
        try {
            eventType = parser.getEventType();
            String name = "";
            PayTypeInfo payType = null;
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The name is used only on START_TAG, the one event handled; all other events just
                // advance the parser.
                name = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // A paytype tag selects the current entry. The child tags after it (shortname,
                    // unit, page, instructiron, telephone) write into that entry until the next
                    // paytype tag.
                    if (name.equalsIgnoreCase("paytype")) {
                        // 通过 id 查找到对应的 payType 增加 xml 配置
                        String id = parser.getAttributeValue("", "id");
                        payType = findPayType(id);
                        if (payType == null) {
                            payType = new PayTypeInfo(id, new ChannelConfig());
                        }
                    } else if (name.equalsIgnoreCase("shortname")) {
                        // Each value read from the XML goes through FtnnRes.RStringStr before it
                        // is stored, the same call the validators use for their toast messages.
                        payType.config.shortName = FtnnRes.RStringStr(parser.nextText());
                    } else if (name.equalsIgnoreCase("unit")) {
                        payType.config.unit = FtnnRes.RStringStr(parser.nextText());
                    } else if (name.equalsIgnoreCase("page")) {
                        // page and instructiron carry their data in attributes rather than in
                        // text, so they are read with getAttributeValue instead of nextText.
                        String title = parser.getAttributeValue("", "title");
                        payType.config.pageTitle = FtnnRes.RStringStr(title);
                    } else if (name.equalsIgnoreCase("instructiron")) {
                        String insLink = parser.getAttributeValue("", "insLink");
                        String insTitle = parser.getAttributeValue("", "insTitle");
                        payType.config.instructionLink = FtnnRes.RStringStr(insLink);
                        payType.config.instructionTitle = FtnnRes.RStringStr(insTitle);
                    } else if (name.equalsIgnoreCase("telephone")) {
                        payType.config.telephone = FtnnRes.RStringStr(parser.nextText());
                    }
                    break;
                default:
                    break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private int getXmlResId() {
        return FtnnRes.R("m4399_rec_paytype", "raw");
    }
    
    public static PayTypeInfo getPayType(int kind) {
        return payTypes.get(kind);
    }
    
    /**
     * Uses the same -1 default as parseTypes, so an id that doesn't parse finds whatever was
     * stored under -1, or null.
     */
    public static PayTypeInfo findPayType(String id) {
        int kind = StringUtils.str2Int(id, -1);
        return payTypes.get(kind, null);
    }
}
