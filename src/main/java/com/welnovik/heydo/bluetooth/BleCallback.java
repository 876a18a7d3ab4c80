/*
 * Implements every hook of BleAbstractHandler in a concrete class, so a subclass overrides only
 * what it needs. Most reply and connection hooks call one protected method with an empty body,
 * usually passing their argument on unchanged. The onCodeN hooks, the debug hooks, onNotifyMessage
 * and onWriteMessage have empty bodies themselves and call nothing. So a subclass overrides the
 * forwarded-to method for named replies, but the hook itself for the numeric codes. The optional
 * deviceMac is set at construction and read back through getDeviceMac.
 */
package com.welnovik.heydo.bluetooth;

import com.welnovik.heydo.bluetooth.message.BleErrorPacket;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.tools.Logger;

/**
 * Hands each code of BleAbstractHandler to one named hook (answerStatus, onLinkChanged, ...), all
 * with empty bodies. A subclass overrides only the hooks it cares about, and all others are
 * ignored.
 */
public class BleCallback extends BleAbstractHandler {

    /**
     * Per-instance log prefix, read only by the one-argument constructor.
     */
    private String tag = "BleHandler";
    /**
     * Stays null when the no-argument constructor is used; in this class only the one-argument
     * constructor assigns it.
     */
    private String deviceMac;

    /**
     * Leaves deviceMac null and logs nothing; the implicit super() still binds this handler to the
     * current thread's Looper.
     */
    public BleCallback(){}

    public BleCallback(String deviceMac){
        this.deviceMac = deviceMac;
        // Logs the prefix and the address joined by an arrow, after the field has been set.
        Logger.getInstance().info(tag + "----->" + deviceMac);
    }

    public String getDeviceMac(){
        return deviceMac;
    }

    /**
     * This and the other onCodeN overrides down to onCode10 have empty bodies, so those codes are
     * absorbed silently unless a subclass overrides the onCodeN method itself.
     */
    @Override
    protected void onCode23(int value) {
    }

    @Override
    protected void onCode22(boolean value) {
    }

    @Override
    protected void onCode21(boolean value) {
    }

    @Override
    protected void onCode19(boolean value) {
    }

    @Override
    protected void onCode18(boolean value) {
    }

    @Override
    protected void onCode15(BleProtocol.ValueMessage message) {
    }

    @Override
    protected void onCode16(int value) {
    }

    @Override
    protected void onCode14(int value) {
    }

    @Override
    protected void onCode17(boolean value) {
    }

    @Override
    protected void onCode10(BleProtocol.ScalarMessage message) {
    }

    /**
     * Code 249 is absorbed here too; no named hook receives its ModeMessage.
     */
    @Override
    protected void onCode249(BleProtocol.ModeMessage modeMessage) {
    }

    @Override
    protected void onStatusReply(BleProtocol.StatusMessage message) {
        // Forwards the StatusMessage as it is, so overriding answerStatus is enough to see code 0.
        answerStatus(message);
    }

    @Override
    protected void onLinkState(boolean bConnected) {
        // Passes the flag on unchanged, so onLinkChanged sees true for 246 and false for 253.
        onLinkChanged(bConnected);
    }

    @Override
    protected void onDeviceDisconnected(boolean bDisconnected) {
        // Drops the flag: codes 245 and 254 both reach onDisconnectRequest with nothing to tell
        // them apart, so a subclass that needs the difference overrides onDeviceDisconnected
        // instead.
        onDisconnectRequest();
    }

    @Override
    protected void onReady(boolean bConnecting) {
        // onConnected receives true for 243 and false for 244; its success parameter is the same
        // flag under another name.
        onConnected(bConnecting);
    }

    @Override
    protected void onBleNotEnabled() {
        // Code 255 ends in answerBleNotEnabled, which takes no argument.
        answerBleNotEnabled();
    }

    /**
     * The three debug hooks (codes 144, 137 and 136) receive the String from obj and discard it
     * here.
     */
    @Override
    protected void onDebugMessage(String deviceMac) {
    }

    @Override
    protected void onCode137(String deviceMac) {
    }

    @Override
    protected void onDebugCommand(String deviceMac) {
    }

    @Override
    protected void onNoDisturbingReply(BleMessage message) {
        answerSetNoDisturbing(message);
    }

    @Override
    protected void onCode42(BleMessage message) {
    }

    @Override
    protected void onCustomUiReply(BleMessage message) {
        answerCustomUiShow(message);
    }

    @Override
    protected void onTemperatureStyleReply(BleMessage message) {
        onTemperatureStyleAnswer(message);
    }

    /**
     * handleMessage never calls this, so it runs only when some other caller invokes it directly;
     * the body here is empty.
     */
    @Override
    protected void onNotifyMessage(BleMessage message) {
    }

    @Override
    protected void onRemindTempReply(BleMessage message) {
        answerGetRemindTemp(message);
    }

    @Override
    protected void onPrepareFileTransferReply(BleMessage message) {
        // Code 48 goes to onJpgHeadReply, while code 12 (CMD_SHOW_JPG_HEAD) goes to
        // answerShowJpgHead; the similar names belong to different commands.
        onJpgHeadReply(message);
    }

    @Override
    protected void onDialReply(BleMessage message) {
        // Code 49 (CMD_SET_DIAL) maps to onSetDialReply.
        onSetDialReply(message);
    }

    @Override
    protected void onHardVersionReply(BleProtocol.HardVersionMessage message) {
        answerHardVersion(message);
    }

    @Override
    protected void onDrinkRecordReply(BleProtocol.DrinkRecordMessage message) {
        // Unwraps the message, so answerDrinkRecord gets only the record field; a null message
        // throws NullPointerException here before any hook runs.
        answerDrinkRecord(message.record);
    }

    @Override
    protected void onDrinkRecordsReply(BleProtocol.DrinkRecordListMessage message) {
        answerDrinkRecords(message);
    }

    @Override
    protected void onSendFileReply(BleProtocol.SendFileAnswer message) {
        answerSendFile(message);
    }

    @Override
    protected void onSendFailed(BleErrorPacket errorReport) {
        // Code 145 forwards the BleErrorPacket unchanged.
        answerSendFail(errorReport);
    }

    /**
     * Code 51 is absorbed together with its DeviceMessage, as are codes 20, 42, 55, 56, 57, 76 and
     * 77 in their own empty overrides.
     */
    @Override
    protected void onCode51(BleProtocol.DeviceMessage message) {
    }

    @Override
    protected void onUpdateHeydoReply(BleProtocol.UpdateHeydoAnswer message) {
        answerUpdateHeydo(message);
    }

    @Override
    protected void onSoftVersionReply(BleProtocol.SoftVersionMessage message) {
        onSoftVersion(message);
    }

    @Override
    protected void onNoDeviceAddress() {
        // Code 200 maps to onDeviceNotFound, and 201 maps to onConnectTimeout just below; neither
        // carries a payload.
        onDeviceNotFound();
    }

    @Override
    protected void onConnectTimedOut() {
        onConnectTimeout();
    }

    @Override
    protected void onCode55(BleProtocol.ListMessage message) {
    }

    @Override
    protected void onCode56(BleProtocol.CountAnswer message) {
    }

    @Override
    protected void onCode57(BleProtocol.ErrorAnswer message) {
    }

    @Override
    protected void onCode77(BleMessage message) {
    }

    @Override
    protected void onHighTemperatureReply(BleMessage message) {
        answerHighTemperature(message);
    }

    @Override
    protected void onShowJpgHeadReply(BleMessage message) {
        answerShowJpgHead(message);
    }

    @Override
    protected void onVolumeReply(BleMessage message) {
        onVolumeResult(message);
    }

    @Override
    protected void onCode76(BleMessage message) {
    }

    @Override
    protected void onCustomNoDisturbReply(BleMessage message) {
        answerCustomNoDisturb(message);
    }

    @Override
    protected void onWaterTempLowReply(BleMessage message) {
        answerWaterTempLow(message);
    }

    @Override
    protected void onConnectFailed() {
        // Code 202 maps to answerConnectFailed with no argument.
        answerConnectFailed();
    }

    @Override
    protected void onStopWorkReply(BleMessage message) {
        // Code 75 (CMD_STOP_WORK) is delivered to onBaseMessage, not to a method named after
        // stopping.
        onBaseMessage(message);
    }

    @Override
    protected void onDeleteRecordsReply(BleMessage message) {
        answerDeleteRecords(message);
    }

    @Override
    protected void onCode20(BleMessage message) {
    }

    @Override
    protected void onBuzzerSoundReply(BleMessage message) {
        answerBuzzerSound(message);
    }

    @Override
    protected void onDisplayModeReply(BleMessage message) {
        answerDisplayMode(message);
    }

    @Override
    protected void onVoiceModeReply(BleMessage message) {
        answerVoiceMode(message);
    }

    @Override
    protected void onLightReply(BleMessage message) {
        onLightResult(message);
    }

    @Override
    protected void onSetDrinkGoalReply(BleMessage message) {
        // Code 66 (CMD_SET_DRINK_GOAL) goes to onDrinkGoalAnswer, whereas code 67 (CMD_DRINK_GOAL)
        // goes to answerDrinkGoal below; overriding the wrong one of these two misses the reply.
        onDrinkGoalAnswer(message);
    }

    @Override
    protected void onDrinkGoalReply(BleMessage message) {
        answerDrinkGoal(message);
    }

    @Override
    protected void onAdjustWeightReply(BleMessage message) {
        answerAdjustWeight(message);
    }

    @Override
    protected void onRenameReply(BleMessage message) {
        onRenameAnswer(message);
    }

    @Override
    protected void onScreenLightReply(BleMessage message) {
        // Code 64 (CMD_SCREEN_LIGHT) is delivered to answerSetResult.
        answerSetResult(message);
    }

    @Override
    protected void onUnitReply(BleMessage message) {
        // Code 63 (CMD_UNIT_SETTINGS) is delivered to onUnitMessage, while codes 61 and 62 have
        // hooks of their own.
        onUnitMessage(message);
    }

    @Override
    protected void onWeightStyleReply(BleMessage message) {
        onWeightStyleAnswer(message);
    }

    @Override
    protected void onTimerReply(BleProtocol.Answer message) {
        // Code 58 forwards the BleProtocol.Answer unchanged.
        answerBleTimerWithTime(message);
    }

    /**
     * Like onNotifyMessage, this is never called from handleMessage and has an empty body here.
     */
    @Override
    protected void onWriteMessage(BleMessage message) {
    }

    @Override
    protected void onAdjustGradientReply(BleMessage message) {
        answerAdjustGradient(message);
    }

    /**
     * 连接状态：连上为 true，断开为 false（246/253）
     */
    protected void onLinkChanged(boolean isLink) {
    }

    /**
     * 通知已打开，可以收发命令（243/244）
     */
    protected void onConnected(boolean success) {
    }

    /**
     * 连接超时（201，由界面自己发出）
     */
    protected void onConnectTimeout() {
    }

    /**
     * 没有可连接的水杯地址（200）
     */
    protected void onDeviceNotFound() {
    }

    /**
     * 连接失败（202）
     */
    protected void answerConnectFailed() {
    }

    /**
     * 水杯断开了连接（245）
     */
    protected void onDisconnectRequest() {
    }

    /**
     * 蓝牙没有打开（255）
     */
    protected void answerBleNotEnabled() {
    }

    /**
     * 水杯当前状态（第0行）
     */
    protected void answerStatus(BleProtocol.StatusMessage status) {
    }

    /**
     * 最新一条饮水记录（第5行）
     */
    protected void answerDrinkRecord(BleProtocol.DrinkRecord record) {
    }

    /**
     * 多条饮水记录（第11行）
     */
    protected void answerDrinkRecords(BleProtocol.DrinkRecordListMessage message) {
    }

    /**
     * 硬件版本（第41行）
     */
    protected void answerHardVersion(BleProtocol.HardVersionMessage message) {
    }

    /**
     * 软件版本（第54行）
     */
    protected void onSoftVersion(BleProtocol.SoftVersionMessage message) {
    }

    /**
     * 文件包应答（第50行）
     */
    protected void answerSendFile(BleProtocol.SendFileAnswer answer) {
    }

    /**
     * 升级结果（第53行）
     */
    protected void answerUpdateHeydo(BleProtocol.UpdateHeydoAnswer answer) {
    }

    /**
     * 定时器/闹钟（第58行）
     */
    protected void answerBleTimerWithTime(BleProtocol.Answer answer) {
    }

    /**
     * 命令没有得到应答（145）
     */
    protected void answerSendFail(BleErrorPacket packet) {
    }

    /**
     * 语音模式（第2行）
     */
    protected void answerVoiceMode(BleMessage message) {
    }

    /**
     * 显示头像/表盘图片（第12行）
     */
    protected void answerShowJpgHead(BleMessage message) {
    }

    /**
     * 音量（第13行）
     */
    protected void onVolumeResult(BleMessage message) {
    }

    /**
     * 勿扰与提醒等系统设置（第24行）
     */
    protected void answerSetNoDisturbing(BleMessage message) {
    }

    /**
     * 灯光（第25行）
     */
    protected void onLightResult(BleMessage message) {
    }

    /**
     * 自定义勿扰时间（第26行）
     */
    protected void answerCustomNoDisturb(BleMessage message) {
    }

    /**
     * 水温降低提醒（第28行）
     */
    protected void answerWaterTempLow(BleMessage message) {
    }

    /**
     * 自定义界面（第34行）
     */
    protected void answerCustomUiShow(BleMessage message) {
    }

    /**
     * 提醒温度（第39行）
     */
    protected void answerGetRemindTemp(BleMessage message) {
    }

    /**
     * 准备传图（第48行）
     */
    protected void onJpgHeadReply(BleMessage message) {
    }

    /**
     * 设置表盘（第49行）
     */
    protected void onSetDialReply(BleMessage message) {
    }

    /**
     * 重量梯度校准（第59行）
     */
    protected void answerAdjustGradient(BleMessage message) {
    }

    /**
     * 温度单位（第61行）
     */
    protected void onTemperatureStyleAnswer(BleMessage message) {
    }

    /**
     * 重量单位（第62行）
     */
    protected void onWeightStyleAnswer(BleMessage message) {
    }

    /**
     * 显示设置：高低水位、单位、提醒灯（第63行）
     */
    protected void onUnitMessage(BleMessage message) {
    }

    /**
     * 亮屏/熄屏（第64行）
     */
    protected void answerSetResult(BleMessage message) {
    }

    /**
     * 高温提醒（第65行）
     */
    protected void answerHighTemperature(BleMessage message) {
    }

    /**
     * 设置饮水目标（第66行）
     */
    protected void onDrinkGoalAnswer(BleMessage message) {
    }

    /**
     * 水杯上报的饮水目标（第67行）
     */
    protected void answerDrinkGoal(BleMessage message) {
    }

    /**
     * 杯子名字（第68行）
     */
    protected void onRenameAnswer(BleMessage message) {
    }

    /**
     * 重量校准（第69行）
     */
    protected void answerAdjustWeight(BleMessage message) {
    }

    /**
     * 显示模式（第72行）
     */
    protected void answerDisplayMode(BleMessage message) {
    }

    /**
     * 蜂鸣检测（第73行）
     */
    protected void answerBuzzerSound(BleMessage message) {
    }

    /**
     * 删除记录（第74行）
     */
    protected void answerDeleteRecords(BleMessage message) {
    }

    /**
     * 停止工作（第75行）
     */
    protected void onBaseMessage(BleMessage message) {
    }
}
