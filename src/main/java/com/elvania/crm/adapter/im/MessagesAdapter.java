/*
 * Backs the chat message list: it holds a list of IM messages and turns each one into a row of the
 * im_chat_item layout. getView reuses or creates a ViewHolder, records it by message uuid, and
 * calls parse. parse picks the left or right half of the row by comparing the sender with the
 * current user's IM account, then shows the text, image, file, audio, mixed or notification area.
 * setShowTime recomputes which messages carry a time header after every change to the list.
 * Tapping an image queries the session's custom messages, builds a time-ordered URL map and opens
 * ImagePagerViewActivity. Touch listeners store the last screen position in rawX/rawY, and the
 * long-click popups read it, so a touch must be seen before a long press.
 */
package com.elvania.crm.adapter.im;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.netease.helper.IMManager;
import com.netease.helper.MessageHelper;
import com.netease.helper.TeamNotificationHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.notification.FileUploaded;
import com.netease.notification.Messages;
import com.netease.runnable.IMFileDownload;
import com.netease.runnable.SimpleFileLoadListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elvania.crm.activity.im.ChatMainActivity;
import com.elvania.crm.activity.im.ImagePagerViewActivity;
import com.elvania.crm.activity.im.Player;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.EmojiUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.TextViewLinkUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.customer.ListDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 聊天消息列表的适配器
 * 
 */

public class MessagesAdapter extends BaseAdapter {
    /**
     * Static, so all instances share it. An image tap sets it; the constructor, clearItems and
     * addAndShowItems reset it to null.
     */
    public static FileUploaded seletedFileInfo = null;
    /**
     * Key in a message's local extension map; any non-null value under this key makes
     * showHistoryLine show the history divider for that row.
     */
    public static String HISTORY_LINE_POSITION = "historyLinePostion";
    private final Logger logger = LoggerFactory.getLogger(MessagesAdapter.class);
    private List<IMMessage> items; // 数据集
    private ChatMainActivity activity;
    private PrefercesService preferces; // 本地首选项服务
    private String currentAccoutId;
    private LayoutInflater inflater; // 一般通过动态加载布局文件生成View的方式来生成对象
    private String contactId;
    private SessionTypeEnum sessionType;
    private Resources res;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Maps message time in milliseconds to image URL. TreeMap keeps keys in ascending time, which
     * gives the pager its order and the index computed in updateImageUrls. Two images with the
     * same millisecond time share one entry.
     */
    private final TreeMap<Long, String> imageUrls = new TreeMap<Long, String>();
    /**
     * URIs that have already played the fade-in. The synchronized wrapper lets more than one
     * thread use it.
     */
    final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Pixel size handed to EmojiUtils for emoji spans; the float dimension is truncated to int in
     * the constructor.
     */
    private int emotionSize; // 表情尺寸
    /**
     * Maps message uuid to the ViewHolder last bound to it in getView; getViewByMsgId reads it so
     * other code can reach a visible row. Created with argument 10.
     */
    private FifoQueue<String, ViewHolder> FifoQueue = new FifoQueue<String, ViewHolder>(10);
    /**
     * Uuids of messages that get a time header. showTimes holds their times in the same order, and
     * its last entry is the reference for the 60-second gap in setShowTime.
     */
    private List<String> showTimeIds = new ArrayList<String>(); // 显示时间
    private List<Long> showTimes = new ArrayList<Long>();
    /**
     * Last raw screen coordinates from OnViewTouchListener, used to place the copy and forward
     * popups.
     */
    private int rawX, rawY;

    /**
     * <p>
     * 功能：构造函数
     * </p>
     * <p>
     * 1. 给接收到的数据源赋值 <br />
     * 2. 初始化LayoutInflater，主要用作inflate一个布局文件 <br />
     * </p>
     */
    public MessagesAdapter(List<IMMessage> items, ChatMainActivity activity, String contactId, SessionTypeEnum sessionType) {
        MessagesAdapter.seletedFileInfo = null;
        this.res = activity.getResources();
        this.items = items;
        this.activity = activity;
        this.contactId = contactId;
        this.sessionType = sessionType;
        // Must run after items is assigned, because setShowTime reads this.items.
        this.setShowTime();

        MainApplication application = MainApplication.getInstance();
        this.inflater = activity.getLayoutInflater();
        this.preferces = application.getPreferces();

        // When no employee is found, currentAccoutId stays null, so the equals check in parse is
        // false for every sender and all messages render on the left side.
        Employee employee = EmployeeDaoImpl.getInstance().getEmployee(DataUtils.getUserId());
        if (employee == null) {
            currentAccoutId = null;
        } else {
            currentAccoutId = employee.getImAccountId();
        }

        // Puts an empty map in preferences when none is stored, so later reads of the file task
        // map get an empty map rather than null.
        if ((preferces.getImFileTasks() == null)) {
            preferces.setImFileTasks(new HashMap<>(0));
        }

        imageLoader = ImageLoader.getInstance();
        // resetViewBeforeLoading clears a recycled ImageView so it does not show the previous
        // row's picture while loading. RGB_565 uses 2 bytes per pixel instead of 4, and
        // RoundedBitmapDisplayer(10) rounds the corners.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(10)).build();

        emotionSize = Float.valueOf(MainApplication.getInstance().getResources().getDimension(R.dimen.emotion_size_large)).intValue();
    }

    public List<String> getDisplayedImages() {
        return displayedImages;
    }

    public List<IMMessage> getItems() {
        return items;
    }

    /**
     * Empties the message list in place. items is the same list object passed to the constructor,
     * so the caller's list is emptied too. The FifoQueue is replaced by a fresh instance rather
     * than cleared.
     */
    public void clearItems() {
        MessagesAdapter.seletedFileInfo = null;
        if (this.items != null)
            this.items.clear();
        if (this.imageUrls != null) {
            imageUrls.clear();
        }
        if (this.displayedImages != null) {
            this.displayedImages.clear();
        }
        if (this.showTimeIds != null) {
            this.showTimeIds.clear();
        }
        if (this.showTimes != null) {
            this.showTimes.clear();
        }
        if (this.FifoQueue != null) {
            this.FifoQueue = new FifoQueue<String, ViewHolder>(10);
        }

    }

    /**
     * Wraps one message and appends it through addAndShowItems, so the duplicate-uuid filter and
     * the time-header rebuild apply too; a null message is ignored.
     */
    public void addAndShowItem(IMMessage message) {
        if (message == null) {
            return;
        }
        List<IMMessage> messageList = new ArrayList<IMMessage>();
        messageList.add(message);
        addAndShowItems(messageList, false);
    }

    /**
     * 根据参数前插数据或者后追加数据，并刷新UI
     * 
     * @param list
     *            数据
     * @param atStart
     *            true 前插，false 后追加
     */
    public void addAndShowItems(List<IMMessage> list, boolean atStart) {
        MessagesAdapter.seletedFileInfo = null;
        if (this.items == null) {
            this.items = new ArrayList<IMMessage>();
        }
        // Drops messages whose uuid is already in items. A null list becomes empty, so nothing is
        // added but the list is still refreshed.
        list = this.filterIMMessage(list);
        if (atStart) {
            // Prepending is used for older history. The headers are rebuilt over the whole list
            // because a new first message changes where every 60-second group starts.
            this.items.addAll(0, list);
        } else {
            this.items.addAll(list);
        }
        this.setShowTime();
        this.notifyDataSetChanged();
    }

    /**
     * <p>
     * 功能：去除list中已经存在于当前数据集中的消息
     * </p>
     * 
     * @param list
     * @return List<IMMessage>
     */

    private List<IMMessage> filterIMMessage(List<IMMessage> list) {
        // Each incoming message is compared by uuid with every held message, taking time
        // proportional to the product of both sizes. Incoming messages are not compared with each
        // other, so two copies with the same uuid in list both pass. A null list or null items
        // gives an empty result.
        List<IMMessage> newList = new ArrayList<IMMessage>();
        if (list == null || items == null) {
            return newList;
        }
        boolean exist = false;
        for (IMMessage imMessage : list) {
            exist = false;
            for (IMMessage itemImMessage : items) {
                if (imMessage.getUuid().equals(itemImMessage.getUuid())) {
                    exist = true;
                }
            }
            if (!exist) {
                newList.add(imMessage);
            }
        }
        return newList;
    }

    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        } else
            return 0;
    }

    @Override
    public IMMessage getItem(int p1) {
        if (this.items != null) {
            return this.items.get(p1);
        } else {
            return null;
        }
    }

    /**
     * Returns the position as the id, so ids shift when items are prepended.
     */
    @Override
    public long getItemId(int p1) {
        return p1;
    }

    /**
     * Returns the holder recorded for this uuid in getView. Holders are reused, so a caller can
     * compare holder.msgId with the uuid to check the row still shows that message.
     */
    public ViewHolder getViewByMsgId(String uuid) {
        return this.FifoQueue.get(uuid);
    }

    /**
     * Walks items in order and skips notifications. A message gets a header if it is the first
     * non-notification or is more than 60,000 ms after the last message that got a header, not the
     * message just before it. Example: times 0 s, 30 s, 70 s, 100 s give headers at 0 and 70,
     * since 30-0 and 100-70 are both within 60 s. With empty or null items it returns before
     * clearing, so the earlier lists stay as they are.
     */
    private void setShowTime() {
        if (this.items == null || this.items.isEmpty()) {
            return;
        }

        showTimes.clear();
        showTimeIds.clear();

        for (IMMessage message : this.items) {
            if (message.getMsgType().equals(MsgTypeEnum.notification)) {
                continue;
            }
            if (!showTimes.isEmpty()) {
                if (message.getTime() - showTimes.get(showTimes.size() - 1) <= 60 * 1000) {
                    continue;
                }
            }
            showTimeIds.add(message.getUuid());
            showTimes.add(message.getTime());
        }
    }

    private void showHistoryLine(View itemView, IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension != null && localExtension.get(HISTORY_LINE_POSITION) != null)
            itemView.setVisibility(View.VISIBLE);
        else
            itemView.setVisibility(View.GONE);
    }

    /**
     * A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when a row is
     * first inflated. Any Exception or OutOfMemoryError is logged with memory figures, and
     * convertView is still returned, so a failing message leaves a partly bound row instead of
     * crashing the list.
     */
    @Override
    public View getView(int p1, View convertView, ViewGroup p3) {
        try {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.im_chat_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IMMessage message = items.get(p1);
            // Holders are reused across positions, so msgId records which message the holder now
            // shows, and the uuid map is updated to point at it.
            holder.msgId = message.getUuid();
            FifoQueue.add(message.getUuid(), holder);
            parse(holder, message);
        } catch (OutOfMemoryError e) {
            Runtime rt = Runtime.getRuntime();
            logger.error("maxMemory: " + rt.maxMemory());
            logger.error("freeMemory: " + rt.freeMemory());
            logger.error("totalMemory: " + rt.totalMemory());
            logger.error(Utils.getStackTrace(e));
        } catch (Exception ex) {
            logger.error(Utils.getStackTrace(ex));
        }
        return convertView;
    }

    public void parse(ViewHolder holder, IMMessage message) {
        TextView chatDate = null;
        ImageView userIcon = null;
        TextView content = null;
        LinearLayout contentFile = null;
        RelativeLayout contentImage = null;
        LinearLayout contentVoice = null;
        TextView voiceTime = null;
        LinearLayout mixedMessage = null;
        LinearLayout historyLine = null;

        // Computed outside parse's try block, so a null sender account throws up to getView's
        // catch.
        boolean out = message.getFromAccount().equals(currentAccoutId);
        try {
            if (out) {
                holder.itemLeft.setVisibility(View.GONE);
                holder.itemRight.setVisibility(View.VISIBLE);
                // message_area is made visible again because the notification case hides it, and
                // this row view may have shown a notification before.
                holder.itemRight.findViewById(R.id.message_area).setVisibility(View.VISIBLE);
                chatDate = holder.chatDateRight;
                userIcon = holder.userIconRight;
                content = holder.contentRight;
                contentFile = holder.contentRightFile;
                contentImage = holder.contentRightImage;
                contentVoice = holder.contentRightVoice;
                voiceTime = holder.tvVoiceTimeRight;
                mixedMessage = holder.llMixedMessageRight;
                historyLine = holder.historyLineRight;

                // The sending spinner and the failure icon exist only on the right half, so only
                // outgoing messages show status.
                holder.probMsg.setVisibility(MsgStatusEnum.sending.equals(message.getStatus()) ? View.VISIBLE : View.GONE);
                holder.errorTipRight.setVisibility(MsgStatusEnum.fail.equals(message.getStatus()) ? View.VISIBLE : View.GONE);
            } else {
                holder.itemRight.setVisibility(View.GONE);
                holder.itemLeft.setVisibility(View.VISIBLE);
                holder.itemLeft.findViewById(R.id.message_area).setVisibility(View.VISIBLE);
                chatDate = holder.chatDateLeft;
                userIcon = holder.userIconLeft;
                content = holder.contentLeft;
                contentFile = holder.contentLeftFile;
                contentImage = holder.contentLeftImage;
                contentVoice = holder.contentLeftVoice;
                voiceTime = holder.tvVoiceTimeLeft;
                mixedMessage = holder.llMixedMessageLeft;
                historyLine = holder.historyLineLeft;

                Employee employee = EmployeeDaoImpl.getInstance().getEmployee(message.getFromAccount());
                // Sender names appear only in team sessions. An unknown employee sets null text
                // but still shows the view.
                if (message.getSessionType().equals(SessionTypeEnum.Team)) {// 只在群聊时显示名字
                    holder.chatUserNameLeft.setText(employee == null ? null : employee.getDisplayName());
                    holder.chatUserNameLeft.setVisibility(View.VISIBLE);
                } else {
                    holder.chatUserNameLeft.setVisibility(View.GONE);
                }

            }

            // The mixed containers on both sides are emptied on every bind, because the undef case
            // adds child views at runtime and a recycled row would otherwise keep old children.
            holder.llMixedMessageLeft.removeAllViews();
            holder.llMixedMessageLeft.setVisibility(View.GONE);

            holder.llMixedMessageRight.removeAllViews();
            holder.llMixedMessageRight.setVisibility(View.GONE);

            // Header membership comes from setShowTime, which groups by getTime(). The displayed
            // text may instead use the remote extension's oldCreatedTime, which must be a Long or
            // the cast throws and is caught below.
            if (showTimeIds.contains(message.getUuid())) {// 动态显示或更改时间
                chatDate.setVisibility(View.VISIBLE);
                long time = message.getTime();
                // 如果是历史消息，显示之前的时间
                Map<String, Object> remote = message.getRemoteExtension();
                if (remote != null) {
                    Long oldTime = (Long) remote.get("oldCreatedTime");
                    if (null != oldTime) {
                        time = oldTime;
                    }
                }
                Date date = new Date(time);
                chatDate.setText(DateUtils.dateToString(date, DateUtils.Type.message));
            } else {
                chatDate.setVisibility(View.GONE);
            }

            showHistoryLine(historyLine, message);

            Employee employee = EmployeeDaoImpl.getInstance().getEmployee(message.getFromAccount());
            UserIconUtil.displayUserIcon(employee == null ? null : employee.getId(), userIcon, true);
            // Only incoming team messages get an icon click that opens the sender's details
            // through OnIconClickListener.
            if (sessionType == SessionTypeEnum.Team && !out) {
                userIcon.setOnClickListener(new OnIconClickListener(activity, employee));
            }

            // Set for every message, but the icon is visible only for failed outgoing messages.
            holder.errorTipRight.setOnClickListener(new OnErrorTipClickListener(holder, message));

            switch (message.getMsgType()) {
                case text: {

                    contentImage.setVisibility(View.GONE);
                    contentVoice.setVisibility(View.GONE);
                    voiceTime.setVisibility(View.GONE);
                    contentFile.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    // Emoji codes in the text become image spans sized emotionSize before links
                    // are added.
                    content.setText(EmojiUtils.getExpressionString(message.getContent(), emotionSize));

                    TextViewLinkUtils.autoLink(content, 15);

                    // The touch listener records coordinates before the long press fires, so the
                    // copy popup opens where the finger is.
                    content.setOnTouchListener(new OnViewTouchListener());
                    content.setOnLongClickListener(new OnTextLongClicListener(content));

                    break;
                }
                case custom: {
                    if (message.getAttachment() instanceof FileUploaded) {
                        final FileUploaded fileInfo = (FileUploaded) message.getAttachment();
                        // fileType is a string converted with MsgTypeEnum.valueOf. A string that
                        // names no constant throws IllegalArgumentException, which the outer catch
                        // logs.
                        switch (MsgTypeEnum.valueOf(fileInfo.getFileType())) {
                            case image:
                                content.setVisibility(View.GONE);
                                contentFile.setVisibility(View.GONE);
                                contentVoice.setVisibility(View.GONE);
                                voiceTime.setVisibility(View.GONE);
                                contentImage.setVisibility(View.VISIBLE);
                                long progress = fileInfo.getProgress();
                                // Progress is capped at 99, so the label never reads 100% while
                                // the upload is still in progress. tvProgress lives only in the
                                // right half.
                                if (progress >= 100) {
                                    progress = 99;
                                }
                                holder.tvProgress.setText(progress + "%");
                                if (FileUploaded.Status.UPLOADING.equals(fileInfo.getStatus())) {
                                    holder.tvProgress.setVisibility(View.VISIBLE);
                                } else {
                                    holder.tvProgress.setVisibility(View.GONE);
                                }
                                ImageView iv_image = (ImageView) contentImage.findViewById(R.id.iv_image);
                                // Display bounds in pixels: at most 180×250 dp, at least 100×100
                                // dp. The defaults apply when neither the local file nor the
                                // attachment gives a size.
                                float maxWidth = DisplayUtil.dip2px(180);
                                float maxHeight = DisplayUtil.dip2px(250);
                                float minWidth = DisplayUtil.dip2px(100);
                                float minHeight = DisplayUtil.dip2px(100);
                                float imgWidth = minWidth;
                                float imgHeight = minHeight;
                                String url = null;
                                String path = fileInfo.getPath();
                                // A local file wins when its bounds decode to a positive size;
                                // otherwise the attachment's stored width, height and server URL
                                // are used.
                                if (StringUtils.hasLength(path)) {
                                    BitmapFactory.Options options = ImageUtil.getImageOptions(path, fileInfo.getCompressibility());
                                    if (options.outWidth > 0 && options.outHeight > 0) {
                                        imgWidth = options.outWidth;
                                        imgHeight = options.outHeight;
                                        url = "file://" + path;
                                    }
                                }
                                if (!StringUtils.hasLength(url)) {
                                    if (fileInfo.getWidth() > 0 && fileInfo.getHeight() > 0) {
                                        imgWidth = fileInfo.getWidth();
                                        imgHeight = fileInfo.getHeight();
                                    }
                                    url = fileInfo.getUrl();
                                }

                                // 网络图片按此尺寸加载，缩小过的图片按一半尺寸加载
                                float loadWidth = imgWidth;
                                float loadHeight = imgHeight;
                                // Fits the larger overflow ratio to its bound and plans to load at
                                // half the shown size. Example with 1 dp = 1 px: 1000×500 gives
                                // scaleWidth 5.56 and scaleHeight 2, so the view becomes 180×90
                                // and the load size 90×45.
                                if (imgWidth > maxWidth || imgHeight > maxHeight) {
                                    float scaleWidth = (imgWidth) / (maxWidth);
                                    float scaleHeight = (imgHeight) / (maxHeight);
                                    if (scaleWidth > scaleHeight) {
                                        imgWidth = imgWidth / scaleWidth;
                                        imgHeight = imgHeight / scaleWidth;
                                        loadWidth = maxWidth / 2;
                                        loadHeight = imgHeight / 2;
                                    } else {
                                        imgWidth = imgWidth / scaleHeight;
                                        imgHeight = imgHeight / scaleHeight;
                                        loadWidth = imgWidth / 2;
                                        loadHeight = maxHeight / 2;
                                    }
                                }

                                // Raises the smaller side to the minimum and clamps the other side
                                // to the maximum, then sets the load size to the shown size times
                                // that ratio. Continuing the example, 180×90 gives scaleWidth 1.8
                                // and scaleHeight 0.9, so the else branch runs: load height 90,
                                // width 200 clamped to 180, load width 162, height 100. Final view
                                // 180×100, load 162×90. A 50×50 image shows at 100×100 and loads
                                // at 50×50.
                                if (imgWidth < minWidth || imgHeight < minHeight) {
                                    float scaleWidth = (imgWidth) / (minWidth);
                                    float scaleHeight = (imgHeight) / (minHeight);
                                    if (scaleWidth < scaleHeight) {
                                        loadWidth = imgWidth;
                                        imgHeight = imgHeight / scaleWidth;
                                        if (imgHeight > maxHeight) {
                                            imgHeight = maxHeight;
                                        }
                                        loadHeight = imgHeight * scaleWidth;
                                        imgWidth = minWidth;
                                    } else {
                                        loadHeight = imgHeight;
                                        imgWidth = imgWidth / scaleHeight;
                                        if (imgWidth > maxWidth) {
                                            imgWidth = maxWidth;
                                        }
                                        loadWidth = imgWidth * scaleHeight;
                                        imgHeight = minHeight;
                                    }
                                }

                                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) iv_image.getLayoutParams();
                                imageParams.width = (int) imgWidth;
                                imageParams.height = (int) imgHeight;
                                iv_image.setLayoutParams(imageParams);
                                iv_image.setOnClickListener(new ImageViewOnclickListener(message.getTime(), fileInfo));
                                iv_image.setOnLongClickListener(new OnImageLongClickListener(iv_image, fileInfo));
                                iv_image.setOnTouchListener(new OnViewTouchListener());
                                // Stores the URL before the size query is appended; an existing
                                // entry for this time is kept.
                                if (!imageUrls.containsKey(message.getTime())) {
                                    imageUrls.put(message.getTime(), url);
                                }
                                if (url != null && url.contains("http")) {
                                    url += "?imageView2/1/w/";
                                    url += Float.valueOf(loadWidth).intValue();
                                    url += "/h/";
                                    url += Float.valueOf(loadHeight).intValue();
                                }
                                // Fades the image in only the first time each URI completes in
                                // this adapter.
                                ImageLoaderListener listener = new ImageLoaderListener();
                                imageLoader.displayImage(url, iv_image, options, listener);
                                break;
                            case file:
                                content.setVisibility(View.GONE);
                                contentImage.setVisibility(View.GONE);
                                contentVoice.setVisibility(View.GONE);
                                voiceTime.setVisibility(View.GONE);
                                contentFile.setVisibility(View.VISIBLE);
                                contentFile.setOnLongClickListener(null);
                                String fileSize = NumberUtils.displayFileSize(fileInfo.getSize(), 2);
                                View chatFile = contentFile.findViewById(R.id.chat_file);
                                TextView fileNameView = (TextView) chatFile.findViewById(R.id.file_name);
                                TextView fileSizeText = (TextView) chatFile.findViewById(R.id.file_size);
                                ImageView fileIcon = (ImageView) chatFile.findViewById(R.id.file_icon);
                                TextView downloadStatus = (TextView) chatFile.findViewById(R.id.download_status);
                                TextView progressStatus = (TextView) chatFile.findViewById(R.id.progress_status);
                                ProgressBar downloadProgress = (ProgressBar) chatFile.findViewById(R.id.download_progress);
                                String fileName;
                                if (StringUtils.hasLength(fileInfo.getDisplayName())) {
                                    fileName = fileInfo.getDisplayName();
                                } else {
                                    fileName = fileInfo.getName();
                                }
                                // Status, progress and bar are reset before the status switch, so
                                // a recycled row does not keep another file's progress. A null
                                // status leaves them hidden.
                                downloadStatus.setVisibility(View.INVISIBLE);
                                downloadStatus.setText(null);
                                progressStatus.setText(null);
                                progressStatus.setVisibility(View.GONE);
                                downloadProgress.setVisibility(View.GONE);
                                // Names may be percent-encoded; if decoding throws, the raw name
                                // is kept.
                                try {
                                    fileName = URLDecoder.decode(fileName, "UTF-8");
                                } catch (Exception e) {

                                }
                                fileNameView.setText(fileName);
                                if (fileSize != null) {
                                    fileSizeText.setText(fileSize);
                                }
                                // The icon is chosen from the decoded file name.
                                fileIcon.setImageResource(FileUtils.getIconResId(fileName));
                                if (fileInfo.getStatus() != null) {
                                    switch (fileInfo.getStatus()) {
                                        case UPLOADING:
                                        case DOWNLOADING:
                                            String fileStatus;
                                            if (fileInfo.getStatus().equals(FileUploaded.Status.UPLOADING)) {
                                                fileStatus = "上传中...";
                                            } else {
                                                fileStatus = "下载中...";
                                            }
                                            downloadStatus.setText(fileStatus);
                                            long progressInt = fileInfo.getProgress();
                                            if (progressInt >= 100) {
                                                progressInt = 99;
                                            }
                                            progressStatus.setText(progressInt + "%");
                                            downloadProgress.setProgress((int) progressInt);
                                            progressStatus.setVisibility(View.VISIBLE);
                                            downloadProgress.setVisibility(View.VISIBLE);
                                            break;
                                        case UPLOAD_FAILED:
                                            downloadStatus.setText(R.string.im_file_uploaded_error);
                                            progressStatus.setVisibility(View.GONE);
                                            downloadProgress.setVisibility(View.GONE);
                                            break;
                                        case DOWNLOAD_FAILED:
                                            downloadStatus.setText(R.string.im_file_notfound);
                                            progressStatus.setVisibility(View.GONE);
                                            downloadProgress.setVisibility(View.GONE);
                                            break;
                                        // Outgoing files show as uploaded. Incoming files show
                                        // downloaded or not downloaded, depending on whether
                                        // MessageHelper finds a local copy for the server URL.
                                        case UPLOAD_SUCCESS:
                                            if (out) {
                                                downloadStatus.setText(R.string.im_file_uploaded);
                                            } else {
                                                if (MessageHelper.isMsgFileDowloaded(fileInfo.getUrl())) {
                                                    downloadStatus.setText(R.string.im_file_downloaded);
                                                } else {
                                                    downloadStatus.setText(R.string.im_file_not_downloaded);
                                                }
                                            }
                                            progressStatus.setVisibility(View.GONE);
                                            downloadProgress.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                                // Sets the same listener already set above for every message.
                                holder.errorTipRight.setOnClickListener(new OnErrorTipClickListener(holder, message));

                                chatFile.setOnClickListener(new OnFileClickListener(message));
                                break;
                            case audio:
                                content.setVisibility(View.GONE);
                                contentFile.setVisibility(View.GONE);
                                contentImage.setVisibility(View.GONE);
                                contentVoice.setVisibility(View.VISIBLE);
                                voiceTime.setVisibility(View.VISIBLE);
                                ImageView imageView = (ImageView) contentVoice.findViewById(R.id.iv_voice);
                                // The voice icon's background must be an AnimationDrawable. It is
                                // stopped and rewound on every bind so a recycled row does not
                                // keep animating.
                                final AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
                                animation.stop();
                                animation.selectDrawable(0);
                                final Player player = Player.getInstance();
                                String currentPath = player.getCurrentPath();
                                String audioPath = fileInfo.getPath();
                                File audioFile = FileUtils.getFileWithLink(fileInfo.getUrl(), FileUtils.getExtension(fileInfo.getUrl()));
                                boolean playMatch = currentPath != null && currentPath.equals(audioPath);
                                boolean downMatch = currentPath != null && audioFile != null && currentPath.equals(audioFile.getPath());
                                // The animation restarts only when the player's current path is
                                // this message's local path or its cached download. The player's
                                // stop listener is then pointed at this row's animation so
                                // stopping rewinds it.
                                if (playMatch || downMatch) {
                                    player.setOnStopListener(new OnVoiceStopListener(animation));
                                    animation.start();
                                }
                                contentFile.setOnLongClickListener(null);
                                int recordTime = fileInfo.getRecordTime();
                                // Shows whole seconds followed by a double-quote character, e.g.
                                // 12 becomes 12".
                                voiceTime.setText(String.valueOf(recordTime).concat("\""));
                                final float weight = activity.getResources().getDimension(R.dimen.im_chat_voice_length);

                                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentVoice.getLayoutParams();
                                // The bubble grows linearly with duration: if the dimension reads
                                // 2.0 and the recording lasts 10 s, the width is dip2px(70).
                                layoutParams.width = DisplayUtil.dip2px(50 + recordTime * weight);
                                contentVoice.setLayoutParams(layoutParams);
                                contentVoice.setOnClickListener(new OnVoiceClickListener(message, player, animation));
                                break;
                            case undef:
                                Gson gson = new Gson();
                                Type msgType = new TypeToken<ArrayList<Messages.MixedMessage>>() {
                                }.getType();
                                // The content is a JSON array of MixedMessage parsed with Gson.
                                // Malformed JSON throws and is logged by the outer catch; a null
                                // result leaves the mixed area hidden.
                                ArrayList<Messages.MixedMessage> msgs = gson.fromJson(message.getContent(), msgType);
                                if (msgs != null) {
                                    content.setVisibility(View.GONE);
                                    contentImage.setVisibility(View.GONE);
                                    contentVoice.setVisibility(View.GONE);
                                    voiceTime.setVisibility(View.GONE);
                                    contentFile.setVisibility(View.GONE);
                                    mixedMessage.setVisibility(View.VISIBLE);
                                    if (out)
                                        mixedMessage.setBackgroundResource(R.drawable.im_chat_out_image);
                                    else
                                        mixedMessage.setBackgroundResource(R.drawable.im_chat_in_image);
                                    int count = msgs.size();

                                    // The container starts with the image-style background. Any
                                    // text item switches it to the plain bubble, and image items
                                    // never switch it back. Items after the first get 15 px of top
                                    // padding.
                                    for (int i = 0; i < count; i++) {
                                        Messages.MixedMessage msg = msgs.get(i);
                                        if (Messages.Type.text.name().equals(msg.getType())) {
                                            // 文本消息
                                            TextView txt = new TextView(activity);
                                            if (out) {
                                                mixedMessage.setBackgroundResource(R.drawable.im_chat_out);
                                                txt.setTextColor(activity.getResources().getColor(R.color.white));
                                            } else {
                                                mixedMessage.setBackgroundResource(R.drawable.im_chat_in);
                                                txt.setTextColor(activity.getResources().getColor(R.color.dark_gray));
                                            }
                                            txt.setText(EmojiUtils.getExpressionString(msg.getValue(), emotionSize));
                                            txt.setMinimumWidth(DisplayUtil.dip2px(60));
                                            if (i > 0)
                                                txt.setPadding(0, 15, 0, 0);
                                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            txt.setLayoutParams(layoutParams2);
                                            mixedMessage.addView(txt);
                                        } else if (Messages.Type.image.name().equals(msg.getType())) {
                                            // 图片消息
                                            ImageView image = new ImageView(activity);
                                            image.setMinimumWidth(DisplayUtil.dip2px(100));
                                            image.setMinimumHeight(DisplayUtil.dip2px(100));
                                            image.setMaxWidth(DisplayUtil.dip2px(200));
                                            image.setMaxHeight(DisplayUtil.dip2px(200));
                                            image.setScaleType(ImageView.ScaleType.CENTER);
                                            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            image.setLayoutParams(layoutParams1);
                                            String src = msg.getSrc().trim();
                                            // Mixed images open the pager keyed by this message's
                                            // time and set seletedFileInfo to this message's
                                            // attachment.
                                            image.setOnClickListener(new ImageViewOnclickListener(message.getTime(), fileInfo));
                                            imageLoader.displayImage(src, image, options);
                                            mixedMessage.addView(image);

                                        }
                                    }
                                    mixedMessage.setGravity(Gravity.LEFT);

                                }
                                break;
                        }
                    }
                    break;
                }
                case notification: {
                    // Notifications hide the bubbles on both sides and reuse the chosen side's
                    // date view to show the team notification text.
                    holder.itemLeft.findViewById(R.id.message_area).setVisibility(View.GONE);
                    holder.itemRight.findViewById(R.id.message_area).setVisibility(View.GONE);
                    chatDate.setVisibility(View.VISIBLE);
                    chatDate.setText(TeamNotificationHelper.getTeamNotificationText(message, currentAccoutId));
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            logger.error("exception: " + Utils.getStackTrace(e));
        }

    }

    /**
     * 加载图片url
     * */
    public void loadImageUrls(final Long key) {
        // An empty message stamped with the current time is the anchor, so the query returns up to
        // 500 custom messages of this session before now. Images beyond that count are not in the
        // pager.
        IMMessage anchor = MessageBuilder.createEmptyMessage(contactId, sessionType, System.currentTimeMillis());
        NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.custom, anchor, 500)
                .setCallback(new RequestCallback<List<IMMessage>>() {

                    @Override
                    public void onSuccess(List<IMMessage> imMessages) {
                        updateImageUrls(imMessages, key);
                    }

                    @Override
                    public void onFailed(int code) {
                        logger.error("获取图片url失败，错误码：" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        logger.error(Utils.getStackTrace(exception));
                    }
                });
    }

    /**
     * Runs in the query callback. It rebuilds imageUrls from the results, preferring a decodable
     * local file over the server URL, then opens the pager at the tapped image.
     */
    private void updateImageUrls(List<IMMessage> imMessages, Long key) {
        // 加载图片url
        imageUrls.clear();
        if (imMessages != null) {
            for (IMMessage imMessage : imMessages) {
                if (imMessage.getAttachment() instanceof FileUploaded) {
                    FileUploaded temp = (FileUploaded) imMessage.getAttachment();
                    if (MsgTypeEnum.valueOf(temp.getFileType()) == MsgTypeEnum.image) {
                        String url = null;
                        if (StringUtils.hasLength(temp.getPath())) {
                            BitmapFactory.Options options = ImageUtil.getImageOptions(temp.getPath(), temp.getCompressibility());
                            if (options.outWidth > 0 && options.outHeight > 0) {
                                url = "file://" + temp.getPath();
                            }
                        }
                        if (!StringUtils.hasLength(url)) {
                            url = temp.getUrl();
                        }

                        imageUrls.put(imMessage.getTime(), url);
                    }
                }

            }
        }

        if (imageUrls.isEmpty()) {
            return;
        }

        // index counts keys in ascending time until the tapped time. Keys 100, 200, 300 and key
        // 200 give index 1. If the key is absent the loop runs to the end, so 999 gives index 2,
        // the last image.
        int index = -1;
        for (Long time : imageUrls.keySet()) {
            index++;
            if (time.equals(key)) {
                break;
            }
        }

        Intent intent = new Intent(activity.getApplicationContext(), ImagePagerViewActivity.class);
        intent.putExtra("image_index", index);
        intent.putExtra("image_urls", new ArrayList<String>(imageUrls.values()).toArray(new String[0]));
        // The page indicator is shown only when there is more than one image.
        intent.putExtra("show_indicator", (imageUrls.size() > 1));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.scale_in, R.anim.alpha_in);
    }

    /**
     * Caches the subviews of both halves of one row; parse shows one half and hides the other.
     * tvProgress, probMsg and errorTipRight exist only in the right half.
     */
    public final class ViewHolder {
        // 左方
        View itemLeft;
        ImageView userIconLeft;
        TextView chatDateLeft;
        TextView chatUserNameLeft;
        TextView chatMsg_left;
        TextView contentLeft;
        LinearLayout llMixedMessageLeft;
        public LinearLayout contentLeftFile;
        RelativeLayout contentLeftImage;
        public LinearLayout contentLeftVoice;
        TextView tvVoiceTimeLeft;
        LinearLayout historyLineLeft;

        // 右边
        View itemRight;
        public ProgressBar probMsg;
        ImageView userIconRight;
        TextView chatDateRight;
        TextView chatUserName_right;
        TextView chatMsgRight;
        TextView contentRight;
        LinearLayout llMixedMessageRight;
        public LinearLayout contentRightFile;
        RelativeLayout contentRightImage;
        public LinearLayout contentRightVoice;
        TextView tvVoiceTimeRight;
        LinearLayout historyLineRight;
        public TextView tvProgress;
        public ImageView errorTipRight;

        public String msgId;

        public ViewHolder(View view) {
            // 左方
            itemLeft = view.findViewById(R.id.item_left);
            userIconLeft = (ImageView) itemLeft.findViewById(R.id.icon_left);
            chatDateLeft = (TextView) itemLeft.findViewById(R.id.datetime_left);
            chatUserNameLeft = (TextView) itemLeft.findViewById(R.id.chat_username_left);
            contentLeft = (TextView) itemLeft.findViewById(R.id.chat_content_left);
            contentLeftFile = (LinearLayout) itemLeft.findViewById(R.id.chat_file_left);
            contentLeftImage = (RelativeLayout) itemLeft.findViewById(R.id.chat_image_left);
            llMixedMessageLeft = (LinearLayout) itemLeft.findViewById(R.id.chat_mixed_left);
            contentLeftVoice = (LinearLayout) itemLeft.findViewById(R.id.chat_voice_left);
            tvVoiceTimeLeft = (TextView) itemLeft.findViewById(R.id.tv_voice_time);

            // 右边
            itemRight = view.findViewById(R.id.item_right);
            probMsg = (ProgressBar) itemRight.findViewById(R.id.prob_message);
            userIconRight = (ImageView) itemRight.findViewById(R.id.icon_right);
            chatDateRight = (TextView) itemRight.findViewById(R.id.datetime_right);
            errorTipRight = (ImageView) itemRight.findViewById(R.id.error_tip_right);
            contentRight = (TextView) itemRight.findViewById(R.id.chat_content_right);
            contentRightFile = (LinearLayout) itemRight.findViewById(R.id.chat_file_right);
            contentRightImage = (RelativeLayout) itemRight.findViewById(R.id.chat_image_right);
            llMixedMessageRight = (LinearLayout) itemRight.findViewById(R.id.chat_mixed_right);
            contentRightVoice = (LinearLayout) itemRight.findViewById(R.id.chat_voice_right);
            tvVoiceTimeRight = (TextView) itemRight.findViewById(R.id.tv_voice_time);
            tvProgress = (TextView) itemRight.findViewById(R.id.image_upload_progress);

            // 会话历史提示线
            historyLineLeft = (LinearLayout) itemLeft.findViewById(R.id.ll_history_line);
            historyLineRight = (LinearLayout) itemRight.findViewById(R.id.ll_history_line);
        }
    }

    /**
     * Stores the message time as the pager key. A tap sets the shared selected file and starts the
     * asynchronous query that opens the pager.
     */
    private final class ImageViewOnclickListener implements View.OnClickListener {
        private Long key;
        private FileUploaded fileInfo;

        public ImageViewOnclickListener(Long key, FileUploaded fileInfo) {
            this.key = key;
            this.fileInfo = fileInfo;
        }

        @Override
        public void onClick(View v) {
            MessagesAdapter.seletedFileInfo = fileInfo;
            loadImageUrls(key);
        }
    }

    /**
     * Opens a one-item dialog, and choosing resend marks the message as sending. A custom file
     * message with a server URL is sent again, and one without is uploaded again through the
     * activity. Text is sent again, while image, audio and file types only change status. The
     * spinner appears on the next bind, since no refresh is requested here.
     */
    class OnErrorTipClickListener implements View.OnClickListener {
        private IMMessage msg;
        private ViewHolder holder;

        public OnErrorTipClickListener(ViewHolder holder, IMMessage msg) {
            this.msg = msg;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            List<DialogItemWithColorAdapter.ItemWithColor> list = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();
            DialogItemWithColorAdapter.ItemWithColor resendItem = new DialogItemWithColorAdapter.ItemWithColor(activity.getString(R.string.im_resend), R.color.dialog_bg_normal);
            list.add(resendItem);
            final ListDialog mDialog = new ListDialog(activity);
            DialogItemWithColorAdapter deleteAdapter = new DialogItemWithColorAdapter(activity, list);
            mDialog.setAdapter(deleteAdapter);
            mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    if (position == 0) {// 重新发送
                        msg.setStatus(MsgStatusEnum.sending);
                        switch (msg.getMsgType()) {
                            case image:
                            case audio:
                            case file:
                                break;
                            case custom: {
                                if (msg.getAttachment() instanceof FileUploaded) {
                                    FileUploaded fileUploaded = (FileUploaded) msg.getAttachment();
                                    if (fileUploaded.getUrl() != null) {
                                        NIMClient.getService(MsgService.class).sendMessage(msg, true);
                                    } else {
                                        activity.uploadFile(msg);
                                    }
                                }
                                break;
                            }
                            case text: {
                                NIMClient.getService(MsgService.class).sendMessage(msg, true);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            });
            mDialog.show();

        }
    }

    /**
     * Shows a forward popup at the last touch point that passes the attachment to
     * IMManager.transpondSelect.
     */
    class OnImageLongClickListener implements View.OnLongClickListener {
        private ImageView iv_image;
        private FileUploaded fileInfo;

        public OnImageLongClickListener(ImageView iv_image, FileUploaded fileInfo) {
            this.iv_image = iv_image;
            this.fileInfo = fileInfo;
        }

        @Override
        public boolean onLongClick(View arg0) {
            ViewHelper.showTextTools(MessagesAdapter.this.activity, iv_image, rawX, rawY, "转发", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    IMManager.transpondSelect(activity, fileInfo, 0);
                }
            });
            // Returning false leaves the long press unconsumed, so the framework can still deliver
            // the click that opens the pager when the finger lifts.
            return false;
        }
    }

    final class OnVoiceClickListener implements View.OnClickListener {
        private IMMessage msg;
        private Player player;
        private AnimationDrawable animation;

        public OnVoiceClickListener(IMMessage msg, Player player, AnimationDrawable animation) {
            this.msg = msg;
            this.player = player;
            this.animation = animation;
        }

        /**
         * Plays the local recording if it exists, otherwise the cached download for the URL. If no
         * cache location can be made, a storage toast is shown. A missing file is downloaded on a
         * new thread, and playback is moved to the UI thread when it completes.
         */
        @Override
        public void onClick(View arg0) {
            FileUploaded fileInfo = (FileUploaded) msg.getAttachment();
            File audioFile = null;
            if (fileInfo.getPath() != null) {
                audioFile = new File(fileInfo.getPath());
            }
            if (audioFile == null || !audioFile.exists()) {
                audioFile = FileUtils.getFileWithLink(fileInfo.getUrl(), FileUtils.getExtension(fileInfo.getUrl()));
                if (audioFile == null) {
                    Utils.showToast("存卡异常");
                }
            }
            if (audioFile != null && audioFile.exists()) {
                player.player(audioFile.getPath(), new OnVoiceStopListener(animation));
            } else {
                new Thread(new IMFileDownload(audioFile, msg, new SimpleFileLoadListener() {

                    @Override
                    public void onComplete(String url, final File file) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                player.player(file.getPath(), new OnVoiceStopListener(animation));
                            }
                        });
                    }
                })).start();
            }
        }

    }

    final class OnFileClickListener implements View.OnClickListener {
        private IMMessage msg;

        public OnFileClickListener(IMMessage msg) {
            this.msg = msg;
        }

        /**
         * Uses the same local-then-cache resolution as voice playback. An existing file opens at
         * once; otherwise it is downloaded on a new thread and opened in onComplete.
         */
        @Override
        public void onClick(View arg0) {
            if (msg.getAttachment() instanceof FileUploaded) {

                final FileUploaded fileInfo = (FileUploaded) msg.getAttachment();
                File file = null;
                if (fileInfo.getPath() != null) {
                    file = new File(fileInfo.getPath());
                }
                if (file == null || !file.exists()) {
                    file = FileUtils.getFileWithLink(fileInfo.getUrl(), FileUtils.getExtension(fileInfo.getUrl()));
                    if (file == null) {
                        Utils.showToast("存卡异常");
                    }
                }
                if (file != null && file.exists()) {// 本地已经下载
                    FileUtils.openFile(file, activity);
                } else {
                    new Thread(new IMFileDownload(file, msg, new SimpleFileLoadListener() {

                        @Override
                        public void onComplete(String url, File file) {
                            FileUtils.openFile(file, activity);
                        }
                    })).start();
                }
            }
        }

    }

    class OnViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rawX = (int) event.getRawX();
            rawY = (int) event.getRawY();
            // Returning false lets click and long-click handling go on after the coordinates are
            // stored.
            return false;
        }
    }

    class OnTextLongClicListener implements View.OnLongClickListener {
        private TextView tv;
        private View anchor;

        public OnTextLongClicListener(TextView tv) {
            this.tv = tv;
            this.anchor = tv;
        }

        @Override
        public boolean onLongClick(View v) {
            // Marks the view with the tag "LongClick" before the popup opens. Only the two message
            // text views get the copy popup, and returning true consumes the long press so no
            // click follows.
            v.setTag("LongClick");
            switch (v.getId()) {
                case R.id.chat_content_left:
                case R.id.chat_content_right: {
                    ViewHelper.showTextTools(MessagesAdapter.this.activity, anchor, rawX, rawY, "复制", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ViewHelper.copy(tv.getText());
                        }
                    });
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Ties the player to one row's animation: start plays it, and stop halts and rewinds it to the
     * first frame.
     */
    public class OnVoiceStopListener implements Player.OnStopListener {
        AnimationDrawable animation;

        public OnVoiceStopListener(AnimationDrawable animation) {
            this.animation = animation;
        }

        @Override
        public void onStart() {
            animation.start();
        }

        @Override
        public void onStop() {
            animation.stop();
            animation.selectDrawable(0);
        }
    }

    class ImageLoaderListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Recycled or null bitmaps are skipped. Later loads of the same URI, such as cache
            // hits while scrolling, show without the fade.
            if (loadedImage != null && !loadedImage.isRecycled()) {
                if (!displayedImages.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(view, 300);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
