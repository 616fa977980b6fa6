/*
 * Sends HTML mail through Spring's JavaMailSender, taking the sender address from MailConfig.
 * sendMail builds a single-part message. sendComplexMail builds a mixed multipart with one part
 * for each attachment path, followed by the HTML body. Both read recipients from a comma-separated
 * string, and @SneakyThrows lets checked mail exceptions pass to callers unchecked.
 */
package org.talvefen.mail;

import java.util.Date;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.talvefen.core.log.exception.ServiceException;
import org.talvefen.core.tool.utils.Func;
import org.talvefen.mail.config.MailConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Component;

/**
 * The bean exists only when spring.mail.enabled is "true", so anything that injects it must allow
 * for it being absent otherwise.
 */
@ConditionalOnProperty(value = "spring.mail.enabled", havingValue = "true")
@Component
public class MailService {

    @Autowired
    private JavaMailSender javaMailSender;

    @Autowired
    private MailConfig mailConfig;

    /**
     * 发送邮件
     *
     * @param receives 接收人邮件(多个逗号分隔)
     * @param subject  主题
     * @param content  内容
     */
    @SneakyThrows
    public void sendMail(String receives, String subject, String content) {
        MimeMessage message = javaMailSender.createMimeMessage();
        //设置邮件主题
        message.setSubject(subject);
        //设置邮件的发送者
        message.setFrom(mailConfig.getUsername());
        String[] strings = StringUtils.split(receives, ",");
        InternetAddress[] addresses = new InternetAddress[strings.length];
        for (int i = 0; i < strings.length; i++) {
            addresses[i] = new InternetAddress(strings[i]);
        }
        //设置收件人
        message.addRecipients(Message.RecipientType.TO, addresses);
        message.setSentDate(new Date());
        //设置邮件内容和类型
        message.setContent(content, "text/html;charset=UTF-8");
        javaMailSender.send(message);
    }

    /**
     * 发送复杂邮件
     *
     * @param receives  接收人邮件(多个逗号分隔)
     * @param subject   主题
     * @param content   内容
     * @param fileNames 真实的附件资源路径("路径（包含文件名）/名称,路径（包含文件名）/名称,路径（包含文件名）/名称")
     */
    @SneakyThrows
    public void sendComplexMail(String receives, String subject, String content, String fileNames) {
        // A blank attachment list is rejected before any message is built.
        if (Func.isBlank(fileNames)) {
            throw new ServiceException("请传递附件资源");
        }
        MimeMessage message = javaMailSender.createMimeMessage();
        //设置邮件主题
        message.setSubject(subject);
        //设置邮件的发送者
        message.setFrom(mailConfig.getUsername());
        String[] strings = StringUtils.split(receives, ",");
        InternetAddress[] addresses = new InternetAddress[strings.length];
        for (int i = 0; i < strings.length; i++) {
            addresses[i] = new InternetAddress(strings[i]);
        }
        //设置收件人
        message.addRecipients(Message.RecipientType.TO, addresses);
        message.setSentDate(new Date());
        MimeMultipart mm = new MimeMultipart();
        //附件
        String[] fileNameArray = StringUtils.split(fileNames, ",");
        for (String fileName : fileNameArray) {
            MimeBodyPart appendix = new MimeBodyPart();
            // FileDataSource reads from the local filesystem path exactly as given, and that same
            // full string becomes the attachment's file name.
            DataHandler dh = new DataHandler(new FileDataSource(fileName));
            appendix.setDataHandler(dh);
            appendix.setFileName(fileName);
            mm.addBodyPart(appendix);
        }
        //正文
        MimeBodyPart text = new MimeBodyPart();
        text.setContent(content, "text/html;charset=UTF-8");
        // The HTML body is added after all attachments, so it is the last part of the multipart.
        mm.addBodyPart(text);
        // 表示正文与附件为一个整体
        mm.setSubType("mixed");
        //设置邮件内容和类型
        message.setContent(mm);
        // 保存修改
        message.saveChanges();
        javaMailSender.send(message);
    }
}
