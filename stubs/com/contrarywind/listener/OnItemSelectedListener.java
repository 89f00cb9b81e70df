// Stand-in for the wheel picker library's listener: told the index a wheel settles on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
