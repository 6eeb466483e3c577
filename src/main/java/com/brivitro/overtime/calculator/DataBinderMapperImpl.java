/*
 * Data binding mapper that registers no layouts of its own and hands lookups to two library
 * mappers returned by collectDependencies.
 */
package com.brivitro.overtime.calculator;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    static {
        int index = 0;
        final SparseIntArray sparseIntArray = new SparseIntArray(index);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A capacity of two fits the two mappers added below.
        final ArrayList<DataBinderMapper> mappers = new ArrayList<>(2);
        mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        mappers.add(new com.chad.library.DataBinderMapperImpl());
        return mappers;
    }
}
