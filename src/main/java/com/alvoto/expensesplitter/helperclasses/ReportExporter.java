/*
 * Fills an HTML template file with a journal's member figures and writes the result back over the
 * same file. export reads the template and replaces $journal_name and $total. addRows then expands
 * $row into one table row per member.
 */
package com.alvoto.expensesplitter.helperclasses;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReportExporter {
  private Member[] members;
  private String journalName;

  public enum ReportType {HTML, EXCEL}

  public ReportExporter(String journalname, Member[] membersList) {
    journalName = journalname;
    members = membersList;
  }

  public boolean export(File htmlTemplate,ReportType reportType) throws IOException {
    byte[] buff=new byte[1024];
    String htmlCode = "";
    int bytesRead;

    // The bytes are decoded once they are all read, so no character is split between two reads.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Overwrites htmlTemplate in place, so a second call finds no placeholders left. I/O errors
    // propagate to the caller; otherwise it returns true.
    FileInputStream fis=new FileInputStream(htmlTemplate);
    while ((bytesRead = fis.read(buff)) != -1)
      bytes.write(buff, 0, bytesRead);
    fis.close();
    htmlCode = bytes.toString();


    htmlCode = htmlCode.replace("$journal_name", journalName);

    double total = 0;
    for (Member member : members)
      total += member.getDirectPaid();
    // $total is the sum of directPaid over all members, e.g. 30 and 70 give 100.0.
    htmlCode = htmlCode.replace("$total", total + "");

    htmlCode = addRows(htmlCode);
    FileOutputStream fos=new FileOutputStream(htmlTemplate);
    fos.write(htmlCode.getBytes());
    fos.flush();
    fos.close();

    return true;
  }

  /**
   * Each replace puts a row followed by a new $row in place of every $row, so rows come out in
   * array order numbered from 1. The last $row is then removed. The final column shows the negated
   * balance, so an amount a member still owes appears as positive.
   */
  private String addRows(String htmlCode) {
    Member member;
    for (int i = 0; i < members.length; i++) {
      member = members[i];
      String record = "<tr><td>" + (i + 1) +
              "<td>" + member.getName() +
              "<td>" + member.getDirectPaid() +
              "<td>" + member.getSettlementPaid() +
              "<td>" + member.getCredit() +
              "<td>" + member.getExpenseShared() +
              "<td>" + member.getSettlementReceived() +
              "<td>" + member.getDebit() +
              "<td>" + (-member.getBalance()) +
              "</tr>$row";
      htmlCode = htmlCode.replace("$row", record);
    }
    htmlCode = htmlCode.replace("$row", "");
    return htmlCode;
  }

}
