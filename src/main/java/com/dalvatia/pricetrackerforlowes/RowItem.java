/*
 * Holds one list row's image id, title, price and rating exactly as passed to the constructor;
 * getters exist for image id, title and price, and rating has none.
 */
package com.dalvatia.pricetrackerforlowes;

public class RowItem
{

    private String imageId ;

        private String title;
        private String price;
        private Float rating;

        public RowItem(String imageId, String title, String price, Float rating)
        {

            this.imageId=imageId;
            this.title =title;
            this.price =price;
            this.rating=rating;

        }

    public String getImageId(){
            return imageId ;
        }

        public String getTitle()
        {
            return title;
        }
        public String getPrice()
        {
            return price;
        }

    }
