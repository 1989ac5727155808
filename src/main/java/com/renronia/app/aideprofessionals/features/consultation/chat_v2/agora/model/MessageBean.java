/*
 * Holds one RTM chat message together with the display state that the chat screens change while
 * the chat is open. The constructor fixes the sender, the outgoing flag and the send time. The
 * read, playing and paused flags are set later, as are the fetched media link and the audio and
 * file details, when receipts arrive, playback changes or links are fetched.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model;

import android.net.Uri;

import io.agora.rtm.RtmMessage;

/**
 * One chat line as the message lists show it: the RTM message, who sent it and its display state.
 * Media messages carry their link in the text ("image>>", "recording>>", "file>>"); imageList
 * stays EMPTY until a signed link for it is fetched.
 */
public class MessageBean {

    /**
     * The sender's RTM user id; only the constructor sets it, since there is no setter.
     */
    private String account;
    private RtmMessage message;
    private boolean beSelf;
    /**
     * Defaults to false because the constructor takes no read flag; callers set it right after
     * building the bean.
     */
    private boolean read;
    private boolean playing;
    private boolean paused;
    private String dateSent;
    /**
     * Starts as Uri.EMPTY rather than null, so a row can compare against EMPTY to see whether a
     * link has been fetched.
     */
    private Uri imageList = Uri.EMPTY;
    /**
     * The constructor fills none of these three, so each stays null until its setter runs.
     */
    private String audioDuration;
    private String fileName;
    private String folderName;

    /**
     * @param account the sender's RTM user id
     * @param beSelf true for a message this user sent
     * @param dateSent "yyyy-MM-dd HH:mm:ss"
     */
    public MessageBean(String account, RtmMessage message, boolean beSelf, boolean playing, boolean paused,
                       String dateSent) {
        this.account = account;
        this.message = message;
        this.beSelf = beSelf;
        this.playing = playing;
        this.paused = paused;
        this.dateSent = dateSent;
    }

    public String getAccount() {
        return account;
    }

    public RtmMessage getMessage() {
        return message;
    }

    public void setMessage(RtmMessage message) {
        this.message = message;
    }

    public boolean isBeSelf() {
        return beSelf;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getDateSent() {
        return dateSent;
    }

    public Uri getImageList() {
        return imageList;
    }

    public void setImageList(Uri imageList) {
        this.imageList = imageList;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(String audioDuration) {
        this.audioDuration = audioDuration;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
