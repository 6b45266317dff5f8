/*
 * Supplies the four pages of a journal screen and their tab titles, creating a new fragment for
 * each page position. Every fragment receives the same journal Bundle as its arguments.
 */
package com.alvoto.expensesplitter.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alvoto.expensesplitter.MemberListFragment;
import com.alvoto.expensesplitter.SettleFragment;
import com.alvoto.expensesplitter.SummaryFragment;
import com.alvoto.expensesplitter.TransactionsFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
  Bundle journalDetails;
  /**
   * The array length sets the page count, and index i holds the title of page i. It must stay in
   * step with the switch in getItem.
   */
  String tabTitles[] = new String[]{"Overview", "Transactions", "Summary", "Settle"};

  public ViewPagerAdapter(FragmentManager fm, Bundle details) {
    super(fm);
    journalDetails = details;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment;
    switch (position) {
      case 1:
        fragment = new TransactionsFragment();
        break;
      case 2:
        fragment = new SummaryFragment();
        break;
      case 3:
        fragment = new SettleFragment();
        break;
      // Position 0, and any position outside 1 to 3, gets the member list page.
      default:
        fragment = new MemberListFragment();
        break;
    }
    // The same Bundle object is passed to every page that is created.
    fragment.setArguments(journalDetails);
    return fragment;
  }


  @Override
  public CharSequence getPageTitle(int position) {
    return tabTitles[position];
  }

  @Override
  public int getCount() {
    return tabTitles.length;
  }
}
