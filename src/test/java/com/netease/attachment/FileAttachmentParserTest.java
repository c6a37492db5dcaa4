/*
 * Round-trips one uploaded voice attachment: it fills a FileUploaded with a path, URL, type,
 * record time, size and status, writes it with paserData, reads it back through a new parser's
 * parse, and checks each field, then checks that toJson(true) still writes the fileType.
 */
package com.netease.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.notification.FileUploaded;

import org.junit.Test;

/** A chat file, image or voice message carries its FileUploaded as JSON; parse must read back what paserData wrote. */
public class FileAttachmentParserTest {

    @Test
    public void attachmentSurvivesTheMessageJson() {
        FileUploaded sent = new FileUploaded();
        sent.setPath("/sdcard/icrm/voice/1.mp3");
        sent.setUrl("http://127.0.0.1:8080/files/1_1.mp3");
        sent.setFileType("audio");
        sent.setRecordTime(7);
        sent.setSize(2048);
        sent.setStatus(FileUploaded.Status.UPLOAD_SUCCESS);

        FileUploaded read = (FileUploaded) new FileAttachmentParser().parse(FileAttachmentParser.paserData(sent));

        assertEquals(sent.getPath(), read.getPath());
        assertEquals(sent.getUrl(), read.getUrl());
        assertEquals("audio", read.getFileType());
        assertEquals(7, read.getRecordTime());
        assertEquals(2048, read.getSize());
        assertEquals(FileUploaded.Status.UPLOAD_SUCCESS, read.getStatus());
        // The match is on exact text, so a space on either side of the colon in toJson's output
        // would fail it.
        assertTrue(read.toJson(true).contains("\"fileType\":\"audio\""));
    }
}
