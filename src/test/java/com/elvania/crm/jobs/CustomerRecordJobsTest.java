package com.elvania.crm.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.elvania.crm.AppDriver;
import com.elvania.crm.DeviceCamera;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.call.DialingActivity;
import com.elvania.crm.activity.customer.ContactListActivity;
import com.elvania.crm.activity.mail.MailSendActivity;
import com.elvania.crm.activity.customer.ContactMainActivity2;
import com.elvania.crm.activity.customer.CustomerContactCreateActivity;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.customer.MyCollectCustomerActivity;
import com.elvania.crm.activity.customer.SystemNearCustomActivity;
import com.elvania.crm.activity.customer.TagPreviewActivity;
import com.elvania.crm.activity.tag.TagManagerActivity;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.activity.customer.PaticipantActivity;
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.activity.document.DocumentInputActivity;
import com.elvania.crm.activity.vcard.Camera2Activity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.activity.tag.TagCreateActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.customer.CommonRelativeActivity;
import com.elvania.crm.activity.customer.CustomerPaticipantActivity;
import com.elvania.crm.activity.document.DocumentUploadActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.activity.mail.MailAttachDownloadActivity;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The customer records' jobs from the launcher: the customer list's actions, edit, detail, related info, contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h1000dp")
public class CustomerRecordJobsTest {

    /** From the customer list's "+": a new customer of this name, saved without a contact; back on the list. */
    private static void newCustomer(AppDriver app, String name) throws Exception {
        app.view(R.id.tv_right_next).performClick();
        app.clickMenuItem("手动新建");
        app.followTo(CustomerCreateActivity.class);
        app.untilShown("客户名称");
        app.field("").setText(name);
        app.view(R.id.tv_right_next).performClick();
        app.clickText("取消");
        app.follow();
        app.untilShown(name);
    }

    /** Taps the document row and returns the bytes of the file the app then hands to a viewer. */
    private static byte[] opened(AppDriver app, String document) throws Exception {
        app.clickText(document);
        app.followTo(MailAttachDownloadActivity.class);
        Intent view = app.awaitSentOutside(Intent.ACTION_VIEW);
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), app.current().getString(R.string.app_name_en));
        byte[] bytes = java.nio.file.Files.readAllBytes(new java.io.File(folder, view.getData().getLastPathSegment()).toPath());
        app.back();
        return bytes;
    }

    @Test
    public void theCustomerListSwitchesTypeSortsTagsFiltersAndPages() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("客户", "华东机电有限公司");
            assertEquals(CustomerListActivity.class, app.current().getClass());
            // type menu: all customers lists lisi's customer too
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("全部客户");
            app.untilShown("南方电子科技");
            // paging: the oldest of the customers comes with the second page
            assertFalse(app.screen(), app.texts().contains("华南分销商01号"));
            app.pullUp(R.id.customer_list);
            app.untilShown("华南分销商01号");
            // sort: by last contact, latest first
            app.clickText("更新时间");
            app.await("sorted by last contact", () -> "北方商贸集团".equals(
                    app.texts().get(app.texts().indexOf("下拉刷新") + 1)));
            app.print();
            // row action: tags, with a new tag made on the way (a name over 10 characters is refused)
            app.clickInRow("华东机电有限公司", "标签");
            app.followTo(TagActivity.class);
            app.untilShown("重点客户");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(TagCreateActivity.class);
            ((EditText) app.view(R.id.et_name)).setText("长期合作的重点战略伙伴客户");
            app.view(R.id.tv_save).performClick();
            app.untilToast("标签名称不能大于10个字符");
            ((EditText) app.view(R.id.et_name)).setText("战略伙伴");
            app.view(R.id.tv_save).performClick();
            app.follow();
            app.untilShown("战略伙伴");
            app.clickText("确定");
            app.follow();
            // filter by the new tag: only the tagged customer stays
            app.view(R.id.search_filter_layout).performClick();
            app.followTo(FilterActivity.class);
            android.widget.ListView filters = app.view(R.id.filter_list_fragment_listview);
            app.await("the filters", () -> filters.getCount() > 0);
            filters.setSelection(filters.getCount() - 1); // scrolled down to the tags, the last filter
            app.clickText("标签");
            app.follow();
            app.clickText("战略伙伴");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.clickText("确定");
            app.follow();
            app.untilGone("南方电子科技");
            app.print();
            assertTrue(app.screen(), app.texts().contains("华东机电有限公司"));
            assertFalse(app.screen(), app.texts().contains("北方商贸集团"));
            // the customer's details show its tag, which opens the tag preview
            app.clickText("华东机电有限公司");
            app.followTo(CustomerHomePageActivity2.class);
            app.clickText("资料");
            app.clickText("战略伙伴");
            app.followTo(TagPreviewActivity.class);
            app.untilShown("战略伙伴");
        }
    }

    @Test
    @Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Preview.class})
    public void aScannedCardBecomesAContactOfItsCompany() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("客户", "华东机电有限公司");
            DeviceCamera.showCard("陈思远", "销售总监", "蓝海科技有限公司", "13912345678", "chen@lanhai.example");
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("扫描名片");
            app.followTo(Camera2Activity.class);
            app.view(R.id.iv_camera_button).performClick();
            app.followTo(CustomerContactCreateActivity.class);
            app.untilShown("陈思远");
            // the scan form asks for its fields twice (the first ask, cancelled, may still answer), and each answer
            // builds the form anew with 更多信息 closed: it is opened again while it shows closed, as a user would
            app.await("the card's fields under 更多信息", () -> {
                if (app.texts().contains("更多信息")) {
                    app.clickText("更多信息");
                }
                return app.texts().containsAll(
                        java.util.Arrays.asList("销售总监", "139 1234 5678", "chen@lanhai.example", "蓝海科技有限公司"));
            });
            app.print();
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.untilShown("蓝海科技有限公司");
            // the new contact's detail page: follow, then edit (an emptied name is refused)
            app.back();
            app.clickText("联系人");
            app.followTo(ContactListActivity.class);
            app.clickText("陈思远");
            app.followTo(ContactMainActivity2.class);
            app.untilShown("陈思远");
            app.view(R.id.customer_homepage_focus).performClick();
            app.untilToast("关注成功");
            app.drawer("编辑");
            app.followTo(CustomerContactCreateActivity.class);
            app.untilShown("陈思远");
            app.field("陈思远").setText("");
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("姓名未填写");
            app.field("").setText("陈思远");
            app.field("销售总监").setText("销售副总裁");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.clickText("资料");
            app.untilShown("陈思远", "销售副总裁");
            app.print();
            // its sales staff (the grid screen nothing opens): a colleague shared with is kept
            Intent staff = new Intent(app.current(), CustomerPaticipantActivity.class).putExtra("module", "Contact")
                    .putExtra("id", String.valueOf(app.current().getIntent().getLongExtra("contactId", 0)));
            app.open(staff);
            app.clickText("添加参与人");
            app.followTo(ContactsActivity.class);
            app.clickText("王五");
            app.clickText("保存(1)");
            app.follow();
            app.untilToast("添加成功");
            app.back();
            app.open(staff);
            app.untilShown("王五");
        }
    }

    @Test
    public void customerRowsAreEditedCalledDeletedOpenedToTheHighSeasAndTransferred() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("客户", "华东机电有限公司");
            // edit: an emptied name is refused, a new one is saved and listed
            app.clickInRow("华东机电有限公司", "编辑");
            app.followTo(CustomerCreateActivity.class);
            app.untilShown("华东机电有限公司");
            EditText name = app.field("华东机电有限公司");
            name.setText("");
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("客户名称未填写");
            name.setText("华东机电集团");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.untilShown("华东机电集团");
            // phone: the customer's and its contacts' numbers, one of them dialled
            app.clickInRow("华东机电集团", "电话");
            // on a phone that has not yet granted the phone state, the dialing screen still opens
            Shadows.shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
            app.clickText("139 0000 0101");
            app.followTo(DialingActivity.class);
            app.untilShown("王建国", "139 0000 0101");
            app.clickText("取消");
            app.follow();
            // delete: another's customer is refused, the user's own goes, one made here too
            app.clickInRow("江南纺织厂", "删除");
            app.clickText("确定");
            app.untilGone("江南纺织厂");
            newCustomer(app, "临江五金店");
            app.clickInRow("临江五金店", "删除");
            app.clickText("确定");
            app.untilGone("临江五金店");
            // multi-select: open to the high seas (a cooperating customer can't go, a new one can), transfer to a colleague
            newCustomer(app, "滨海建材行");
            app.longClickText("北方商贸集团");
            app.view(R.id.btn_customer_open).performClick();
            app.untilToast("您选择的1个客户没有放入公海的权限");
            app.clickText("华东机电集团");
            app.clickText("滨海建材行");
            app.view(R.id.btn_customer_open).performClick();
            app.untilShown("共选择3个客户，其中2个可放入公海，确定放入公海吗？");
            app.clickText("确定");
            app.untilGone("华东机电集团");
            app.untilGone("滨海建材行");
            app.longClickText("北方商贸集团");
            app.view(R.id.btn_customer_transfer).performClick();
            app.clickText("确定");
            app.followTo(ContactsActivity.class);
            app.clickText("李四");
            app.clickText("确定(1)");
            app.follow();
            app.untilGone("北方商贸集团");
            app.print();
        }
    }

    /** What the phone's file of this name holds. */
    private static byte[] text(String name) {
        return ("文件 " + name).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void theCustomerDetailPageActsOnItsCustomerAndKeepsItsRelatedInfo() throws Exception {
        // the phone: a storage card with two files in Download, and a camera app (the upload screen asks for one)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File download = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        for (String name : new String[]{"设备清单.txt", "验收单.txt"}) {
            java.nio.file.Files.write(new java.io.File(download, name).toPath(), text(name));
        }
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        try (AppDriver app = new AppDriver()) {
            app.openModule("客户", "华东机电有限公司");
            app.clickText("华东机电有限公司");
            app.followTo(CustomerHomePageActivity2.class);
            app.untilShown("动态", "资料", "相关信息");
            // header: follow
            app.view(R.id.customer_homepage_focus).performClick();
            app.untilToast("关注成功");
            // header: mail to one of the customer's addresses (its own, its contacts')
            app.view(R.id.customer_homepage_mail).performClick();
            app.clickText("wang@huadong.example");
            app.followTo(MailSendActivity.class);
            app.untilShown("wang@huadong.example");
            app.back();
            app.print();
            // header: the route to the customer goes to the map app installed
            android.content.ComponentName amap = new android.content.ComponentName("com.autonavi.minimap", "com.autonavi.map.Route");
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(amap);
            android.content.IntentFilter route = new android.content.IntentFilter(Intent.ACTION_VIEW);
            route.addCategory(Intent.CATEGORY_DEFAULT);
            route.addDataScheme("androidamap");
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(amap, route);
            app.view(R.id.customer_homepage_navi).performClick();
            assertEquals("com.autonavi.minimap", app.awaitSentOutside(Intent.ACTION_VIEW).getPackage());
            // drawer: edit; the page shows what was saved
            app.drawer("编辑");
            app.followTo(CustomerCreateActivity.class);
            app.untilShown("华东机电有限公司");
            app.field("info@huadong.example").setText("office@huadong.example");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.clickText("资料");
            app.untilShown("office@huadong.example");
            // drawer: a cooperating customer can't be deleted
            app.drawer("变更合作状态");
            app.clickText("合作中");
            app.untilToast("联系人更新成功");
            // the page then loads the customer again, and the delete's check reads the state that load brings
            app.untilShown("合作中");
            app.drawer("删除客户");
            app.clickText("确定");
            app.untilToast("正在合作的客户不允许删除");
            // drawer: shared with a colleague, who then counts among the sales staff
            app.drawer("共享联系人");
            app.followTo(ContactsActivity.class);
            app.clickText("王五");
            app.clickText("确定(1)");
            app.follow();
            app.untilToast("添加成功");
            // drawer: a new contact of the customer, listed among its related contacts
            app.drawer("添加联系人");
            app.followTo(CustomerContactCreateActivity.class);
            app.untilShown("姓名");
            app.field("").setText("孙倩");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.clickText("相关信息");
            app.clickText("联系人");
            app.followTo(RelatedInfoActivity.class);
            app.untilShown("王建国", "孙倩");
            app.back();
            // related info: sales staff, documents
            app.clickText("销售人员");
            app.followTo(PaticipantActivity.class);
            app.untilShown("张经理", "王五");
            app.back();
            app.clickText("文档");
            app.followTo(RelatedInfoActivity.class);
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("新建文件夹");
            app.followTo(DocumentInputActivity.class);
            ((EditText) app.view(R.id.et_input_info)).setText("合同资料");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.untilShown("合同资料");
            app.clickInRow("合同资料", "重命名");
            app.followTo(DocumentInputActivity.class);
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("名称没有修改");
            ((EditText) app.view(R.id.et_input_info)).setText("签约资料");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.untilShown("签约资料");
            // two files uploaded into the folder; each opens as it was sent
            app.clickText("签约资料");
            app.view(R.id.document_back);
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("上传文件");
            app.followTo(DocumentUploadActivity.class);
            for (String file : new String[]{"设备清单.txt", "验收单.txt"}) {
                app.view(R.id.iv_add_file).performClick();
                app.followTo(FileExplorerActivity.class);
                app.clickText("Download");
                app.clickText(file);
                app.followTo(DocumentUploadActivity.class);
            }
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("文档上传成功");
            app.followTo(RelatedInfoActivity.class);
            app.untilShown("设备清单.txt", "验收单.txt");
            assertArrayEquals(text("设备清单.txt"), opened(app, "设备清单.txt"));
            assertArrayEquals(text("验收单.txt"), opened(app, "验收单.txt"));
            app.view(R.id.document_back).performClick();
            app.untilShown("签约资料");
            app.clickInRow("签约资料", "删除");
            app.clickText("确定");
            app.untilGone("签约资料");
            app.print();
        }
    }

    @Test
    public void favouritesNearbyCustomersAndTagsAreKept() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // favourites: one collected from the nearby list shows among the user's favourites, which are cleared
            app.openModule("附近客户", "北方商贸集团");
            app.clickInRow("北方商贸集团", "收藏");
            app.untilToast("关注成功");
            app.view(R.id.tv_right_last).performClick();
            app.followTo(MyCollectCustomerActivity.class);
            app.untilShown("北方商贸集团");
            app.clickText("清空");
            app.clickText("确定");
            app.untilGone("北方商贸集团");
            app.back();
            app.back();
            // customers near one, as its notification opens them
            Customer near = new Customer(2002L);
            near.setName("北方商贸集团");
            near.setLat(39.9087);
            near.setLng(116.4605);
            app.open(new Intent(app.current(), SystemNearCustomActivity.class).putExtra("data", near));
            app.untilShown("北方商贸集团", "华东机电有限公司");
            app.back();
            // tag manager: a tag renamed, another deleted
            app.clickText("客户");
            app.followTo(CustomerListActivity.class);
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("标签管理");
            app.followTo(TagManagerActivity.class);
            app.untilShown("老客户", "重点客户");
            app.clickText("老客户");
            app.followTo(TagCreateActivity.class);
            ((EditText) app.view(R.id.et_name)).setText("长期客户");
            app.view(R.id.tv_save).performClick();
            app.follow();
            app.untilShown("长期客户");
            app.clickInRow("重点客户", "删除");
            app.clickText("确定");
            app.untilGone("重点客户");
            app.print();
        }
    }

    /** A customer's tag choice whose save can't reach the server (no network) leaves every tag listed to choose again. */
    @Test
    public void aTagChoiceThatCouldNotBeSavedKeepsEveryTagListed() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("客户", "华东机电有限公司");
            app.clickInRow("华东机电有限公司", "标签");
            app.followTo(TagActivity.class);
            app.untilShown("重点客户", "老客户");
            app.clickText("重点客户");
            app.server().stop(); // the network is gone
            app.clickText("确定");
            app.await("the save's end", () -> !ShadowDialog.getLatestDialog().isShowing());
            // the list's next layout (a scroll, a touch) shows its rows again
            ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView) app.view(R.id.listview)).getRefreshableView().requestLayout();
            app.settle();
            app.untilShown("重点客户", "老客户");
        }
    }

    @Test
    public void aMarketActivitysCustomersAreLinkedFromItsDetailAndUnlinked() throws Exception {
        try (AppDriver app = new AppDriver()) {
            MarketWebJobsTest.openPlannedActivity(app);
            app.clickText("相关信息");
            app.view(R.id.market_act_detail_customer_layout).performClick();
            app.followTo(CustomerListActivity.class);
            app.untilGone("正在加载…");
            assertFalse(app.screen(), app.texts().contains("申城物产公司"));
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("关联客户");
            app.followTo(CommonRelativeActivity.class);
            app.untilShown("申城物产公司", "浦江电气有限公司");
            // the customers to link are chosen first
            app.view(R.id.count_filter_sure).performClick();
            app.untilToast("选择成员");
            app.clickText("申城物产公司");
            app.view(R.id.count_filter_sure).performClick();
            app.followTo(CustomerListActivity.class);
            app.untilToast("关联成功");
            app.untilShown("申城物产公司");
            assertFalse(app.screen(), app.texts().contains("浦江电气有限公司"));
            assertTrue(app.screen(), app.rowTexts("申城物产公司").stream().anyMatch(t -> t.matches("已\\d+天未跟进")));
            app.print();

            app.clickInRow("申城物产公司", "删除");
            app.clickText("确定");
            app.untilGone("申城物产公司");
            app.print();
        }
    }
}
