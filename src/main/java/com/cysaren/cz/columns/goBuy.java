/*
 * Shows the purchase screen for the current book: onViewCreated requests book details with
 * function id 5 and wires up the three pay buttons and two tabs. Server replies arrive in
 * onJsonResult, keyed by a numeric code: 5 fills in prices and contents, 6 or 8 launches a WeChat
 * payment, 10 or 11 hands an order string to a background task, and 7 fills the order history. The
 * nightMode flag on MainApp.adManager switches between the buy view and the already-bought view,
 * both in that method and in onResume. Prices are integers in hundredths and are shown with two
 * decimals.
 */
package com.cysaren.cz.columns;

import com.cysaren.app.utilitis.MiscUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import adapter.ItemClickDispatcher;
import app.dictation.TaskRunnable;
import app.listeners.BeforeMainDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its view fields are bound in onViewCreated, and salePrice and originalPriceText are filled from
 * the code-5 reply, then read by the WeChat pay listener and by onResume.
 */
public class goBuy extends BaseMainFragment
{
	/**
	 * Dispatches on what, and any other code is ignored; errorMsg and detail are not read here.
	 */
	@Override
	public final void onJsonResult(int what, String errorMsg, JSONArray dataArray, String detail)
	{
		if (what == 5) {
		    // A null array gets an error toast and sends the user back to the home destination.
		    if (dataArray == null) {
		        Toast.makeText(activity.getApplicationContext(), "获取书本信息出错。", Toast.LENGTH_LONG).show();
				activity.navController.navigate(R.id.id_home);
			} else {
				// The first element acts as a gate: 0, or a missing value, shows BeforeMainDialog
				// and returns home instead of building the price view.
				int disuser7 = dataArray.optInt(0, 0);
				if (disuser7 == 0) {
				    new BeforeMainDialog(activity).show();
				    activity.navController.navigate(R.id.id_home);
				} else {
				    // Fields are read by position; the 9999 defaults make a missing price show as
				    // 99.99 rather than zero, and -1 marks a missing paid amount.
				    int originalPrice = dataArray.optInt(1, 9999);
				    salePrice = dataArray.optInt(2, 9999);
				    String bookDetail = dataArray.optString(3, "");
				    String bookContent = dataArray.optString(4, "");
				    int paidPrice = dataArray.optInt(5, -1);
				    String dateTime = dataArray.optString(6, "");
				    String validDate = dataArray.optString(7, "");
					bookDetailView.setText(Html.fromHtml(bookDetail));
					// Prices are in hundredths: 1990 becomes 19.90 by splitting off the last two
					// digits; below 100 the value is offset by 100 so there are always two digits
					// to take, so 5 becomes 105 and then 0.05.
					if (originalPrice >= 100) {
					    originalPriceText = String.valueOf(originalPrice);
					    originalPriceText = "原价：" + originalPriceText.substring(0, originalPriceText.length() - 2)
					            + "." + originalPriceText.substring(originalPriceText.length() - 2);
					} else {
					    originalPriceText = String.valueOf(100 + originalPrice);
					    originalPriceText = "原价：0" + "." + originalPriceText.substring(originalPriceText.length() - 2);
					}
					TextView tvNewPrice = rootView.findViewById(R.id.tvNewprice);
					String[] bookItems;
					if (MainApp.adManager.nightMode) {
					    //已经购买本书，不显示售价，改为显示支付信息
					    oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
						oldPriceView.setText("本书您已购买");
						tvNewPrice.setVisibility(View.INVISIBLE);
						String price;
						// The paid amount uses the same hundredths formatting, and a negative
						// value, including the -1 default, is shown as 0.00.
						if (paidPrice >= 100) {
						    price = String.valueOf(paidPrice);
						    price = "￥" + price.substring(0, price.length() - 2) + "." + price.substring(price.length() - 2);
						} else if (paidPrice >= 0) {
						    price = String.valueOf(100 + paidPrice);
						    price = "￥0." + price.substring(price.length() - 2);
						} else {
							price = "￥0.00";
						}
						// In the bought view the table lists payment amount, time and validity
						// instead of the book contents.
						bookItems = new String[] {
								AppUtils.concat2("支付金额：", price),
								AppUtils.concat2("支付时间：", dateTime),
								AppUtils.concat2("有效日期：", validDate),
						};
					} else {
						// The original price is struck through only when it exceeds the sale price
						// by more than 50 hundredths: 1990 against 1900 qualifies (1990 > 1950),
						// while 1990 against 1950 does not, and the view is then hidden.
						if (originalPrice > (salePrice + 50)) {
							//原价显示上有横线
							oldPriceView.getPaint().setFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							oldPriceView.setText(originalPriceText);
							oldPriceView.setVisibility(View.VISIBLE);
						} else {
							oldPriceView.setVisibility(View.GONE);
						}
						tvNewPrice.setVisibility(View.VISIBLE);
						String newPriceText;
						if (salePrice >= 100) {
						    newPriceText = String.valueOf(salePrice);
						    newPriceText = "￥" + newPriceText.substring(0, newPriceText.length()-2) + "."
						            + newPriceText.substring(newPriceText.length()-2);
						} else {
						    newPriceText = String.valueOf(salePrice + 100);
						    newPriceText = "￥0." + newPriceText.substring(newPriceText.length()-2);
						}
						tvNewPrice.setText(newPriceText);
						// Contents arrive as one string of CRLF-separated lines, and each line
						// becomes one table row.
						bookItems = bookContent.split("\r\n");
					}
					// Empty entries, such as those from consecutive line breaks, are skipped; rows
					// are appended to contentTable without clearing it first.
					for (String item : bookItems) {
					    if (item.length() > 0) {
							TableRow tableRow = new TableRow(activity);
							TextView tv = new TextView(activity);
							tv.setLineSpacing(0, 1.2f);
							tv.setPadding(
								    getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
								    getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
								    0,
								    getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
							tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
							tv.setText(item);
							tv.setTextColor(getResources().getColor(R.color.colorAndroidText));
							// The indicator icon is scaled to a 28dp square and drawn to the left
							// of the text.
							Drawable drawable = getResources().getDrawable(R.drawable.ic_icon_indicator);
							drawable.setBounds(
									0,
									0,
									getResources().getDimensionPixelSize(R.dimen.App_size_dp28),
									getResources().getDimensionPixelSize(R.dimen.App_size_dp28));
							tv.setCompoundDrawablePadding(
									getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
							tv.setCompoundDrawables(drawable, null, null, null);
							tableRow.addView(tv);
							contentTable.addView(tableRow);
						}
					}
				}
			}
		//微信支付网络请求
		} else if (what == 6 || what == 8) {
		    // Codes 6 and 8 share this branch; the server status must be 0 with "success" before
		    // the payment parameters at index 3 are looked at.
		    int errcode = dataArray.optInt(0, -1);
		    String result9000 = dataArray.optString(1, "");
		    if (errcode == 0 && result9000.equals("success")) {
		        String orderId = dataArray.optString(2, "");
		        // The order id is saved to MainApp.settings even if the payment parameters below
		        // turn out to be missing or rejected.
		        MainApp.settings.orderId = orderId;
				JSONObject weChatMap = dataArray.optJSONObject(3);
				if (weChatMap != null) {
					// A missing return_code or result_code defaults to SUCCESS, so only an
					// explicit non-SUCCESS value leads to an error toast.
					String weChatResult = weChatMap.optString("return_code", "SUCCESS");
					if (weChatResult.equals("SUCCESS")) {
						weChatResult = weChatMap.optString("result_code", "SUCCESS");
						if (weChatResult.equals("SUCCESS")) {
							String weChatAppId = weChatMap.optString("appid");
							String weChatNonceStr = weChatMap.optString("noncestr");
							String weChatPackage = weChatMap.optString("package");
							String weChatPartnerId = weChatMap.optString("partnerid");
							String weChatPrePayId = weChatMap.optString("prepayid");
							String weChatTimestamp = weChatMap.optString("timestamp");
							String weChatSign = weChatMap.optString("sign");
							//实例化wxapi对象
							IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, weChatAppId);
							//注册app到微信
							wxapi.registerApp(weChatAppId);
							// The request is sent only when MiscUtils.isWeChatReady approves the
							// API; otherwise nothing is shown.
							if (MiscUtils.isWeChatReady(wxapi)) {
								PayReq payReq = new PayReq();
								payReq.appId = weChatAppId;
								payReq.nonceStr = weChatNonceStr;
								payReq.packageValue = weChatPackage;
								payReq.partnerId = weChatPartnerId;
								payReq.prepayId = weChatPrePayId;
								payReq.timeStamp = weChatTimestamp;
								payReq.sign = weChatSign;
								wxapi.sendReq(payReq);
							}
						} else {
							String errMsg = weChatMap.optString("err_code_des", "微信支付失败。");
							Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
						}
					} else {
						String returnMsg = weChatMap.optString("return_msg", "微信支付调用返回错误。");
						Toast.makeText(activity, returnMsg, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if ((what == 10) || (what == 11)) {
			// A new AliPayResultHandler replaces loadingDialog on every code-10 or code-11 reply,
			// even when the order string is FAIL.
			loadingDialog = new AliPayResultHandler(this);
			String orderId = dataArray.optString(0, "");
			String orderInfo = dataArray.optString(1, "FAIL");
			// A missing order string defaults to FAIL, so nothing is saved or started; otherwise
			// TaskRunnable runs with the order string and code 7 on a new thread, off the UI
			// thread.
			if (!orderInfo.equals("FAIL")) {
				MainApp.settings.orderId = orderId;
				Runnable runnable = new TaskRunnable(this, orderInfo, 7);
				Thread thread = new Thread(runnable);
				thread.start();
			}
		} else if (what == 7) {
			try {
			    // Each record is a positional array mapped onto WordInfo2: order code plus pay
			    // time go into code, the two counts into source and meaning, and the titles into
			    // title and phonetic.
			    List<WordInfo2> buyList = new ArrayList<>();
			    if (dataArray != null) {
					for (int index = 0; index < dataArray.length(); index++) {
			        	String payTime;
			        	JSONArray oneRecord = dataArray.getJSONArray(index);
			        	String orderCode = oneRecord.optString(0, "");
			        	payTime = oneRecord.optString(1, "");
			        	String headCount = oneRecord.optString(2, "");
			        	String adCount = oneRecord.optString(3, "");
						String bookTitle = oneRecord.optString(4, "");
						String bookSubTitle = oneRecord.optString(5, "");
						int validDays = oneRecord.optInt(6, -1);
						int price = oneRecord.optInt(7, 0);
						int payMode = oneRecord.optInt(8, 0);
						int bookId = oneRecord.optInt(9, 0);
						String logicName = oneRecord.optString(10, "");
						WordInfo2 wordInfo2 = new WordInfo2();
						wordInfo2.code = orderCode + " " + payTime;
						wordInfo2.source = headCount;
						wordInfo2.meaning = adCount;
						wordInfo2.title = bookTitle;
						wordInfo2.phonetic = bookSubTitle;
						// payMode picks the payment label, and any unlisted value such as 4 falls
						// through to the unknown label.
						if (payMode == 0) {
							wordInfo2.pos = "微信支付";
						} else if (payMode == 1) {
							wordInfo2.pos = "支付宝支付";
						} else if (payMode == 2) {
							wordInfo2.pos = "微信扫码";
						} else if (payMode == 3) {
							wordInfo2.pos = "支付宝扫码";
						} else if (payMode == 99) {
							wordInfo2.pos = "客服手动生成";
						} else if (payMode == 101) {
							wordInfo2.pos = "验证码";
						} else {
							wordInfo2.pos = "未知";
						}
						wordInfo2.level = bookId;
						wordInfo2.bookId = bookId;
						wordInfo2.defaultText = logicName;
						// A record is listed only if its book's face directory exists or can be
						// created; book 12, for example, needs filesDirPath/book12/face/.
						String headImageDir = MainApp.filesDirPath + "/book" + bookId + "/face/";
						File directory = new File(headImageDir);
						if (directory.exists() || directory.mkdirs()) {
							buyList.add(wordInfo2);
						}
					}
				}
				// An empty result, including a null array, shows a no-orders toast and leaves the
				// list's previous adapter in place.
				if (buyList.size() > 0) {
					FragmentActivity fragmentActivity = getActivity();
					ItemAdapter adapter = new ItemAdapter(0);
					adapter.items = buyList;
					adapter.inflater = LayoutInflater.from(fragmentActivity);
					orderListView.setAdapter(adapter);
					// Item clicks go through ItemClickDispatcher with code 12.
					orderListView.setOnItemClickListener(new ItemClickDispatcher(this, 12));
				} else {
					Toast.makeText(activity, "您没有任何历史订单。", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any JSON failure, such as a record that is not an array, abandons the whole list
				// and is only logged; the popup is still dismissed below.
				e.printStackTrace();
			}
			// popupWindow is inherited; setting it to null makes later checks here and in
			// onDestroyView skip it.
			if (popupWindow!=null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}

    /**
     * Formatted original price label, empty until the code-5 reply sets it; onResume shows it as
     * it stands.
     */
    public String originalPriceText;
    /**
     * Sale price in hundredths from the code-5 reply; WeChatPayClickListener sends it as
     * saleprice.
     */
    public int salePrice;

	public Button wxPayButton;
	public Button aliPayButton;
	public Button codePayButton;
	public TextView oldPriceView;
	public TextView bookDetailView;
	public TableLayout contentTable;
	public ScrollView scrollView;
	public ListView orderListView;
	/**
	 * Assigned on each code-10 or code-11 reply and not read elsewhere in this class.
	 */
	public AliPayResultHandler loadingDialog;

	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // imagePath is inherited; this screen sets it to GoBuy before its layout is inflated.
        imagePath = "GoBuy";
        return inflater.inflate(R.layout.fragment_gobuy, container, false);
    }

    @Override
    public final void onDestroyView() {
        // Dismisses any open popup along with the view so it does not outlive the fragment's
        // layout.
        super.onDestroyView();
		if (popupWindow!=null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
    }

	@Override
	public final void onResume() {
		// The fragment lifecycle runs this after onViewCreated, so the price view and buttons are
		// already bound; before the code-5 reply the old price text is still empty.
		super.onResume();
		//已经购买本书，隐藏支付按钮
		if (MainApp.adManager.nightMode) {
			oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
			oldPriceView.setText("本书您已购买");
			wxPayButton.setVisibility(View.INVISIBLE);
			aliPayButton.setVisibility(View.INVISIBLE);
			// The third button stays visible in both states and only changes its label; its click
			// listener stays the same.
			codePayButton.setVisibility(View.VISIBLE);
			codePayButton.setText("打分支持");
		} else {
			oldPriceView.getPaint().setFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			oldPriceView.setText(originalPriceText);
			wxPayButton.setVisibility(View.VISIBLE);
			aliPayButton.setVisibility(View.VISIBLE);
			codePayButton.setVisibility(View.VISIBLE);
			codePayButton.setText("扫码支付");
		}
		// Each ButtonTextFitter is posted to its button so it runs later on the UI thread rather
		// than inside onResume, with one index per button, 0 to 2 in this order.
		wxPayButton.post(new ButtonTextFitter(this, 0));
		aliPayButton.post(new ButtonTextFitter(this, 1));
		codePayButton.post(new ButtonTextFitter(this, 2));
	}

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
		activity.updateTitleBar(MainApp.adManager.fontName, "激活使用");
		//获取售价信息
		ErrorBookRequest task = new ErrorBookRequest(activity);
		// The request carries only funcid 5 and bookid before signRequest is applied; 5 is the
		// book-detail branch of onJsonResult.
		final HashMap<String, String> params = AppUtils.singletonMap(
				"funcid",
				String.valueOf(5));
		params.put("bookid", String.valueOf(MainApp.adManager.bookId));
		task.signRequest(params);
		task.mode = 1;
		task.url = "https://app.bookstore.example/v3/bookdata/bookdetail";
		// The views that onJsonResult uses are looked up below, after the request starts, so its
		// reply has to be handled after this method returns.
		task.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[0]);


		//目录区
		contentTable = rootView.findViewById(R.id.tbContentlist);

		//书本内容
		bookDetailView = rootView.findViewById(R.id.tvBookDetail);
		scrollView = rootView.findViewById(R.id.svBuy);

		//历史订单容器
		orderListView = rootView.findViewById(R.id.lvOrderlist);
		// The order list starts hidden behind the purchase tab.
		orderListView.setVisibility(View.GONE);
		TabLayout tabLayout = rootView.findViewById(R.id.tbLayout);
		TabLayout.Tab buyTab = tabLayout.getTabAt(0);
		TabLayout.Tab historyTab = tabLayout.getTabAt(1);
		if (buyTab != null) {
			// 购买选项卡
			buyTab.setText("付费购买");
		}
		if (historyTab != null) {
			// 历史订单
			historyTab.setText("历史订单");
		}
		tabLayout.addOnTabSelectedListener(new TabSelectListener(2, this));
		TabLayout.Tab buyTabActive = tabLayout.getTabAt(0);
		if (buyTabActive != null) {
			// 默认激活购买选项卡
			buyTabActive.select();
		}

		//显示书本封面
		if (MainApp.adManager.bookTitle.length() > 0) {
			Bitmap bookFaceBitmap = BitmapFactory.decodeFile(MainApp.filesDirPath + "/app/" + MainApp.adManager.bookTitle);
			ImageView imageView = rootView.findViewById(R.id.ivBookface);
			imageView.setImageBitmap(bookFaceBitmap);
		}

		TextView textView = rootView.findViewById(R.id.tvBuybook);
		textView.setText(MainApp.adManager.fontName);
		textView = rootView.findViewById(R.id.tvBuybooksub);
		textView.setText(MainApp.adManager.bookKey);

        originalPriceText = "";
        oldPriceView = rootView.findViewById(R.id.tvOldprice);
        // Strike-through starts on here and is later switched by onJsonResult and onResume.
        oldPriceView.getPaint().setFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        wxPayButton = rootView.findViewById(R.id.btWXBuy);
        aliPayButton = rootView.findViewById(R.id.btAliBuy);
        codePayButton = rootView.findViewById(R.id.btCodePay);
        wxPayButton.setText("微信支付");
        // Each pay button gets its own listener holding this fragment, and the code-pay button
        // keeps BuyClickListener in both states.
        wxPayButton.setOnClickListener(new WeChatPayClickListener(this));
        aliPayButton.setText("支付宝支付");
        aliPayButton.setOnClickListener(new BuyClickListener3(this));
        codePayButton.setText("扫码支付");
        codePayButton.setOnClickListener(new BuyClickListener(this));
    }


}
