/*
 * Holds plain data for one unit of a book in the nested UnitInfo class. This covers display texts,
 * content flags and counts, list holders for each content kind, and study progress such as the
 * current page, exercise scores and rates. Every field is public and set by callers, and clearData
 * is its only behaviour.
 */
package com.cysaren.cz.userdata;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.data.BookDetail;
import app.data.TaskEntry;
import app.data.ReadingProgress;
import app.data.DownloadTask;
import app.data.ChapterMeta;
import app.data.OrderRecord;
import app.data.BalanceRecord;

public class BookInfo {

/** One unit of the current book. */
public static class UnitInfo {
   public int _index;
   public int dianduPosition;
   public boolean ischecked;
   public Date m_ExerStarttime;
   public int m_Exerstate;
   public ArrayList<HashMap<String, Object>> m_classlist;
   public ArrayList<BalanceRecord> m_dttextlist;
   public ArrayList<OrderRecord> m_dtwordlist;
   public int m_exerCount;
   public ArrayList<DownloadTask> m_exerlist;
   public ArrayList<HashMap<String, Object>> m_noteslist;
   public ArrayList<TaskEntry> m_pagelist;
   public ArrayList<ChapterMeta> m_patternlist;
   public ArrayList<HashMap<String, Object>> m_songlist;
   public ArrayList<BookDetail> m_textlist;
   public ArrayList<HashMap<String, Object>> m_videolist;
   public int m_wordtype;
   public int _id = 0;
   public String unitname = "";
   public String unittitle = "";
   public String namecn = "";
   public String unittext = "";
   public String photo = "";
   public String photourl = "";
   public int wordcount = 0;
   public int videocount = 0;
   public String firstclassname = "";
   public int freecount = 0;
   /**
    * The page range defaults to -1 on both ends, unlike the counters below, which default to 0.
    */
   public int page_start = -1;
   public int page_end = -1;
   public int hassection = 0;
   public int is_word = 0;
   public int is_word2 = 0;
   public int is_text = 0;
   public int is_exercise = 0;
   public int is_diandu = 0;
   public int is_diandu2 = 0;
   public int is_pz = 0;
   public int is_notes = 0;
   public int is_lesson = 0;
   public int is_video = 0;
   public int is_hb = 0;
   public int is_song = 0;
   public int is_pattern = 0;
   public int unittype = 0;
   public int donecount = 0;
   public int readscore = 0;
   public int writescore = 0;
   public int usescore = 0;
   public int dddone = 0;
   public int level1word = 0;
   public int level2word = 0;
   public int level3word = 0;
   public String fullName = "";
   public int userType = 0;
   /**
    * Starts null and returns to null after clearData, so readers must check for null before use.
    */
   public ArrayList<ReadingProgress> m_wordlist = null;
   /**
    * The study page starts at 1, while the index below starts at -1.
    */
   public int StudyingPage = 1;
   public int StudyingIndex = -1;
   public int m_questionCount = 0;
   /**
    * Rates are kept as preformatted percentage text, starting at 0.0%.
    */
   public String wordrightrate = "0.0%";
   public int wordwrongcount = 0;
   public int exerlastscore = -1;
   public String exerrightrate = "0.0%";
   public boolean dataupdated = false;

   // Releases the video and word lists held by this unit.
   public void clearData() {
      // Clearing before dropping the reference also empties the list for any other object still
      // holding it, and trimToSize shrinks its backing array. Only these two lists are released;
      // all others keep their contents.
      if (this.m_videolist != null) {
         this.m_videolist.clear();
         this.m_videolist.trimToSize();
      }
      this.m_videolist = null;
      if (this.m_wordlist != null) {
         this.m_wordlist.clear();
         this.m_wordlist.trimToSize();
      }
      this.m_wordlist = null;
   }
}
}
