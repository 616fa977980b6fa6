/*
 * Sends mail through MailService to GreenMail's test SMTP server, which listens on the port 3025
 * named in the properties, and then inspects what arrived. The properties switch mail on and set
 * the sender, and every message must show that sender as its From address. The tests cover an HTML
 * mail to two receivers, a mail with two file attachments, and the refusal of a blank attachment
 * list.
 */
package org.talvefen.mail;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.talvefen.core.log.exception.ServiceException;

@SpringBootTest(properties = {"spring.mail.enabled=true", "spring.mail.host=127.0.0.1", "spring.mail.port=3025",
        "spring.mail.username=sender@localhost"})
class MailServiceTest {

    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    private MailService mailService;

    @Test
    void htmlMailReachesEveryReceiver() throws Exception {
        // The receivers are given as one comma-separated string.
        mailService.sendMail("a@localhost,b@localhost", "主题", "<b>内容</b>");

        MimeMessage[] received = smtp.getReceivedMessages();
        // GreenMail keeps one copy per receiving mailbox, so two receivers give two messages.
        assertThat(received).hasSize(2);
        for (MimeMessage message : received) {
            assertThat(message.getSubject()).isEqualTo("主题");
            assertThat(message.getFrom()[0].toString()).isEqualTo("sender@localhost");
            assertThat(message.getContentType()).startsWith("text/html");
            assertThat(message.getContent()).isEqualTo("<b>内容</b>");
        }
        // Each copy lists both addresses, which shows one message went to both receivers rather
        // than one message per address.
        assertThat(received).extracting(m -> m.getAllRecipients().length).containsOnly(2);
    }

    @Test
    void complexMailCarriesEachFileThenTheBody(@TempDir Path dir) throws Exception {
        // The files live in a per-test temporary directory that JUnit supplies.
        Path first = Files.writeString(dir.resolve("first.txt"), "one");
        Path second = Files.writeString(dir.resolve("second.txt"), "two");
        // Attachment paths are also joined with commas into one string.
        mailService.sendComplexMail("a@localhost", "附件", "<p>正文</p>", first + "," + second);

        MimeMultipart parts = (MimeMultipart) smtp.getReceivedMessages()[0].getContent();
        // There are three parts: the two files in the order given, then the HTML body last.
        assertThat(parts.getCount()).isEqualTo(3);
        assertThat(GreenMailUtil.getBody(parts.getBodyPart(0))).isEqualTo("one");
        assertThat(GreenMailUtil.getBody(parts.getBodyPart(1))).isEqualTo("two");
        // The attachment's file name keeps the name of the file it came from.
        assertThat(parts.getBodyPart(1).getFileName()).endsWith("second.txt");
        assertThat(parts.getBodyPart(2).getContent()).isEqualTo("<p>正文</p>");
    }

    @Test
    void complexMailWithoutFilesIsRefused() {
        // A blank attachment string is refused with ServiceException before anything is sent, and
        // the empty inbox confirms nothing went out.
        assertThatThrownBy(() -> mailService.sendComplexMail("a@localhost", "附件", "正文", " "))
                .isInstanceOf(ServiceException.class).hasMessage("请传递附件资源");
        assertThat(smtp.getReceivedMessages()).isEmpty();
    }
}
