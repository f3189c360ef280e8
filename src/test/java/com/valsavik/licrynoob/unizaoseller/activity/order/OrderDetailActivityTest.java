/*
 * Opens the order detail screen for seeded orders held by the local test server, taps its action
 * buttons by their visible labels, and checks the stored order, the latest toast and whether the
 * screen finishes. setUp starts a fresh server and signs in a seller before each test. open() then
 * waits until the status text is filled, so the detail answer has been bound. waitForOrder() polls
 * one order record until a field reaches the expected value and the activity is finishing, because
 * the screen's updates arrive asynchronously. find() and click() locate buttons by text instead of
 * id, and confirm() accepts the latest AlertDialog after checking its message.
 */
package com.valsavik.licrynoob.unizaoseller.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.fragment.OrderFragmentTest;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    // 种子订单：未支付、待发货、买家申请退货、已同意退货、买家已评价
    private static final long UNPAID = 201710000001L;
    private static final long PAID = 201710000003L;
    private static final long REFUND_ASKED = 201710000016L;
    private static final long REFUND_AGREED = 201710000018L;
    private static final long COMMENTED = 201710000019L;

    private ShopServer mServer;
    private OrderDetailActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        // Set before each test so every screen built afterwards sees a signed-in seller.
        MyVariable.sUserBean = OrderFragmentTest.seller();
    }

    @Test
    public void changingPriceOfUnpaidOrderSavesItAsDiscount() throws Exception {
        open(UNPAID);
        EditText price = priceDialog();
        price.setText("150");
        // With the seeded total of 199.00, a price of 150 is stored as order_price 150.00 and the
        // difference as order_discount 49.00, while order_status stays 0.
        click(priceDialogView(), "确定");

        JSONObject order = waitForOrder(UNPAID, "order_price", "150.00");
        assertEquals("49.00", order.getString("order_discount"));
        assertEquals(0, order.getInt("order_status"));
        assertEquals("修改优惠价格成功", ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void emptyOrTooHighPriceIsRefused() throws Exception {
        open(UNPAID);
        EditText price = priceDialog();
        // An empty field is refused right after the click, so this toast is asserted without any
        // wait.
        click(priceDialogView(), "确定");
        assertEquals("修改价格不能为空", ShadowToast.getTextOfLatestToast());

        price.setText("250");
        click(priceDialogView(), "确定");
        // This refusal arrives asynchronously, so the test polls for the toast; 250 exceeds the
        // 199.00 total, and the stored price must stay unchanged.
        TestServer.waitFor(() -> "优惠价格不能大于订单总价".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("优惠价格不能大于订单总价", ShadowToast.getTextOfLatestToast());
        assertEquals("199.00", mServer.find("orders", "order_unid", UNPAID).getString("order_price"));
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void shippingPaidOrderMovesItToUnconfirmed() throws Exception {
        open(PAID);
        assertEquals("订单状态：待发货", text(R.id.tv_activity_order_detail_status));
        click(mActivity.findViewById(R.id.ll_activity_order_detail_content), "确认发货");
        // Shipping asks for confirmation first, and the positive button is what goes on.
        confirm("确认是否已经发货");

        waitForOrder(PAID, "order_status", 2);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void agreeingToRefundMovesOrderToAfterSale() throws Exception {
        open(REFUND_ASKED);
        assertEquals("尺寸不对，申请退货", text(R.id.tv_activity_order_detail_return));
        click(mActivity.findViewById(R.id.ll_activity_order_detail_content), "同意退货");

        // Agreeing is expected to set order_status 5 and deal_status 2; refusing, in the next
        // test, sets deal_status 3 and leaves order_status at 2.
        JSONObject order = waitForOrder(REFUND_ASKED, "order_status", 5);
        assertEquals(2, order.getInt("deal_status"));
        assertEquals("审批完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingRefundKeepsOrderUnconfirmed() throws Exception {
        open(REFUND_ASKED);
        click(mActivity.findViewById(R.id.ll_activity_order_detail_content), "不同意退货");

        JSONObject order = waitForOrder(REFUND_ASKED, "deal_status", 3);
        assertEquals(2, order.getInt("order_status"));
    }

    @Test
    public void confirmingReturnedGoodsClosesTheOrder() throws Exception {
        open(REFUND_AGREED);
        assertEquals("订单状态：退货售后", text(R.id.tv_activity_order_detail_status));
        click(mActivity.findViewById(R.id.ll_activity_order_detail_content), "收到退货");
        confirm("确认是否收到退货");

        // The agreed-refund order must reach order_status 4 once the return is confirmed.
        waitForOrder(REFUND_AGREED, "order_status", 4);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void completedOrderShowsBuyersComment() {
        open(COMMENTED);
        assertEquals("订单状态：已完成", text(R.id.tv_activity_order_detail_status));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_activity_order_detail_comment).getVisibility());
        assertEquals("李女士", text(R.id.tv_activity_order_detail_comment_name));
        assertEquals("质量不错，发货快", text(R.id.tv_activity_order_detail_comment_content));
        // The seeded comment is expected to render five star views.
        assertEquals(5, ((ViewGroup) mActivity.findViewById(R.id.ll_activity_order_detail_comment_stars)).getChildCount());
    }

    private void open(long orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("order_item_id", orderId);
        mActivity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // An empty status text means the detail has not been bound yet; waiting keeps later
        // lookups from reading blank views.
        TestServer.waitFor(() -> text(R.id.tv_activity_order_detail_status).length() > 0);
    }

    /** 点修改价格，返回对话框里的价格输入框 */
    private EditText priceDialog() {
        click(mActivity.findViewById(R.id.ll_activity_order_detail_content), "修改价格");
        // Fragment transactions commit asynchronously, so the dialog's view is polled until it
        // exists.
        TestServer.waitFor(() -> priceDialogView() != null);
        return (EditText) priceDialogView().findViewById(R.id.et_dialog_fragment_edit_content);
    }

    private View priceDialogView() {
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("mBenefitDialog");
        // Returns null both before the fragment is added and before its view is created.
        return dialog == null ? null : dialog.getView();
    }

    private void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // Only the positive button goes on with the action; the test never cancels.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private JSONObject waitForOrder(long orderId, String key, Object value) throws Exception {
        // find runs once, and every poll reads the key from this same object. Values are compared
        // as strings, so an int 2 and the text "150.00" are matched the same way.
        final JSONObject order = mServer.find("orders", "order_unid", orderId);
        // Also requiring isFinishing means the test goes on only once the screen has handled the
        // answer, not just once the record changed.
        TestServer.waitFor(() -> String.valueOf(value).equals(String.valueOf(order.opt(key))) && mActivity.isFinishing());
        // Checked again after the wait, so the test fails with the actual value if the wait ends
        // without a match.
        assertEquals(String.valueOf(value), String.valueOf(order.get(key)));
        return order;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private static void click(View root, String text) {
        View view = find(root, text);
        // The label is the failure message, so a missing button names itself.
        assertTrue(text, view != null);
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first in child order: the first TextView, buttons included, whose whole text
        // equals the label wins, so a label shown twice resolves to the earlier view.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
