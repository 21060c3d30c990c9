/*
 * Shows a screen that TowerEngine renders from a fixed JSON description written inline. onCreate
 * sets the layout, builds the engine on the layout's RecyclerView, parses the JSON string with
 * fastjson and passes the resulting JSONObject to render. The JSON holds a "structure" array of
 * components, each with a "tag", an "id" and a "fields" object. A "common" object beside it
 * carries a taskId.
 */
package com.tmall.mmaster.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.R;
import com.tmall.mmaster.tower.TowerEngine;

public class TowerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain tower_recycler_view, which the engine is built on in the next
        // step.
        setContentView(R.layout.activity_tower_test);

        // The engine is created after setContentView so that findViewById can find the
        // RecyclerView.
        TowerEngine engine = new TowerEngine(this, (RecyclerView) findViewById(R.id.tower_recycler_view));
        // Six components, in order: an order item with title, SKU text and a background style; a
        // label list whose entries are typed "text" or "mobile"; an appointment with a time string
        // and disable set to "true"; an identify-code input with tips, a placeholder and a
        // required rule; an upload with a required rule and a max of 3; and a buttons block. Every
        // value is a JSON string, even numbers and flags, e.g. "top": "10" and "max": "3". The
        // single "api" button carries params with a taskId and a "next" value. Its "submits" list
        // names identifycode and upload, matching two component ids above.
        String json = "{\n" +
                "    \"structure\": [\n" +
                "        {\n" +
                "            \"fields\": {\n" +
                "                \"imgUrl\": \"\",\n" +
                "                \"title\": \"浴柜\",\n" +
                "                \"skuDesc\": \"pvc 白色\",\n" +
                "                \"qty\": \"\",\n" +
                "                \"price\": \"\",\n" +
                "                \"style\": {\n" +
                "                    \"backgroundColor\": \"f5f5f5\"\n" +
                "                }\n" +
                "            },\n" +
                "            \"tag\": \"orderitem\",\n" +
                "            \"id\": \"orderitem\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fields\": {\n" +
                "                \"componentList\": [\n" +
                "                    {\n" +
                "                        \"type\": \"text\",\n" +
                "                        \"label\": \"服务编号:\",\n" +
                "                        \"text\": \"11111111\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"type\": \"text\",\n" +
                "                        \"label\": \"服务对象:\",\n" +
                "                        \"text\": \"王小二\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"type\": \"mobile\",\n" +
                "                        \"label\": \"电       话:\",\n" +
                "                        \"text\": \"1111119900\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"type\": \"text\",\n" +
                "                        \"label\": \"服务地址:\",\n" +
                "                        \"text\": \"看着就是老司机发了多少京东快递开发阶段空间发动机级\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"type\": \"2\"\n" +
                "            },\n" +
                "            \"tag\": \"fieldlabels\",\n" +
                "            \"id\": \"fieldlabels\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fields\": {\n" +
                "                \"appointTimeStr\": \"2018-05-29 14:56:04\",\n" +
                "                \"style\": {\n" +
                "                    \"top\": \"10\"\n" +
                "                },\n" +
                "                \"disable\": \"true\"\n" +
                "            },\n" +
                "            \"tag\": \"appointment\",\n" +
                "            \"id\": \"appointment\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fields\": {\n" +
                "                \"tips\": \"确认码已经发送到用户 1000000000 手机中，也可以在“手淘-我的淘宝-我的订单-订单详情”中查看确认码，请服务完成后向用户索取\",\n" +
                "                \"placeholder\":\"请输入4位核销码\",                \n" +
                "                \"style\": {\n" +
                "                    \"top\": \"10\"\n" +
                "                },\n" +
                "                \"validates\":[{\"required\":\"true\",\"message\":\"核销码必填\"}]\n" +
                "            },\n" +
                "            \"tag\": \"identifycode\",\n" +
                "            \"id\": \"identifycode\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fields\": {\n" +
                "                \"validates\":[\n" +
                "                  {\"required\":\"true\",\"message\":\"凭证图片必传\"},\n" +
                "                  {\"max\":\"3\"}\n" +
                "                ]\n" +
                "            },\n" +
                "            \"tag\": \"upload\",\n" +
                "            \"id\": \"upload\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fields\": {\n" +
                "                \"buttons\": [\n" +
                "                    {\n" +
                "                        \"type\": \"api\",\n" +
                "                        \"text\": \"核销\",\n" +
                "                        \"params\": {\n" +
                "                            \"taskId\": \"111\"\n" +
                "                        },\n" +
                "                        \"next\":\"back-to-list\",\n" +
                "                        \"action\": \"mtop.tmall.fuwufront.msf.verifiedTask\",\n" +
                "                        \"submits\":[\"identifycode\",\"upload\"]\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"style\": {\n" +
                "                    \"top\": \"20\"\n" +
                "                },\n" +
                "                \"type\": \"1\"\n" +
                "            },\n" +
                "            \"tag\": \"buttons\",\n" +
                "            \"id\": \"buttons\"\n" +
                "        }\n" +
                "    ],\n" +
                "    \"common\": {\n" +
                "        \"taskId\": \"1111111\"\n" +
                "    }\n" +
                "}";
        // fastjson's parseObject builds the JSONObject tree that render reads, and the string is
        // parsed again on every onCreate.
        engine.render(JSONObject.parseObject(json));

    }
}
